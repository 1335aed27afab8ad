/*
 * Turns a push payload into a high-priority status-bar notification that opens HomeActivity when
 * tapped. sendNotification copies the entries of the bundle's "map" HashMap into shared Global
 * fields and posts the notification on the primary channel under a fresh id from a process-wide
 * counter. When the app is in front, it also asks the HomeMapFragment in the content frame to
 * refresh. The id is kept in NOTIFICATION_ID so cancelNotification can remove the latest
 * notification, which means send must run before cancel, or cancel targets id 0.
 */
package android.deliveryboy.com.fcm

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.deliveryboy.com.R
import android.deliveryboy.com.activity.HomeActivity
import android.deliveryboy.com.fragments.HomeMapFragment
import android.deliveryboy.com.utils.Global
import android.media.AudioManager
import android.os.Build
import android.os.Bundle

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.FragmentActivity

import java.util.HashMap
import java.util.concurrent.atomic.AtomicInteger

class NotificationView(var context: Context) {
    /**
     * The id sendNotification posted under last, which cancelNotification removes.
     */
    var NOTIFICATION_ID: Int = 0
    private var fa: FragmentActivity? = null
    var intent: Intent? = null
    private var order: Long = 0
    var sharedpreferences: SharedPreferences? = null

    /**
     * With a null bundle the map stays empty, so each lookup below yields null.
     */
    fun sendNotification(extra: Bundle?, isAppOnFront: Boolean) {
        var map = HashMap<String?, String?>()
        if (extra != null)
            // If the key is missing or holds another type, the unchecked cast throws, and the
            // exception reaches the caller because this step is outside the try blocks.
            map = extra
                    .get("map") as HashMap<String?, String?>
        try {
            // Results go to shared Global fields and nothing is returned; a later payload
            // overwrites them.
            Global.notification_message = map["message"]

        } catch (e: Exception) {
            e.printStackTrace()
            Global.notification_message = ""

        }

        try {
            Global.notification_orderId = map["orderId"]

        } catch (e: Exception) {
            Global.notification_orderId = ""

        }
        try {
            Global.notification_price = map["price"]
        } catch (e: Exception) {
            Global.notification_price = ""
        }
        try {
            Global.notification_dropLocation = map["drop"]
        } catch (e: Exception) {
            Global.notification_dropLocation = ""
        }
        try {
            Global.notification_pickupLocation = map["pickup"]
        } catch (e: Exception) {
            Global.notification_pickupLocation = ""
        }
        try {
            Global.distanceToTravel = map["distanceToTravel"]
        } catch (e: Exception) {
            Global.distanceToTravel = ""
        }
        try {
            var `when` = System.currentTimeMillis()
            // This local shadows the property and is copied to this.NOTIFICATION_ID for
            // cancelNotification; if reading the icon or id throws, the post still goes out with
            // id 0.
            var NOTIFICATION_ID = 0
            var ICON = 0
            try {
                ICON = notificationIcon
                // Each call increments the shared counter, so the first notification gets 1 and
                // the next gets 2, and a new id keeps earlier notifications on screen instead of
                // replacing them.
                NOTIFICATION_ID = nextId
                this.NOTIFICATION_ID = NOTIFICATION_ID
                `when` = System.currentTimeMillis()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val notificationIntent = Intent(context, HomeActivity::class.java)
            // The message and order id are joined by a space, so "New order" and "42" give "New
            // order 42"; a null field prints as "null".
            notificationIntent.putExtra("message", Global.notification_message + " " + Global.notification_orderId)
            notificationIntent.putExtra("fromNotification", "1")


            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            val notificationManager = NotificationManagerCompat.from(context)
            // The notification id doubles as the request code, so each notification keeps its own
            // intent; FLAG_UPDATE_CURRENT replaces the extras if a code repeats.
            val contentIntent = PendingIntent.getActivity(
                    context, NOTIFICATION_ID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)

            // On API 26+ this channel must already be registered by NotificationHelper, or the
            // system does not show the post.
            val mBuilder = NotificationCompat.Builder(context, NotificationHelper.PRIMARY_CHANNEL)
            mBuilder.setContentTitle(Global.appName)
                    .setContentText(Global.notification_message + " " + Global.notification_orderId)
                    .setSmallIcon(ICON)
                    .setAutoCancel(true)

                    .setWhen(`when`)

                    .setStyle(NotificationCompat.BigTextStyle().bigText(Global.notification_message + " " + Global.notification_orderId))

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                mBuilder.setChannelId(NotificationHelper.PRIMARY_CHANNEL)
            else
                mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH)

            mBuilder.setContentIntent(contentIntent)
            val audioManager = context
                    .getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // setDefaults replaces the flags rather than adding to them, so the last matching mode
            // wins: lights when silent, vibration on vibrate, sound when normal.
            if (audioManager.ringerMode == AudioManager.RINGER_MODE_SILENT) {

                mBuilder.setDefaults(NotificationCompat.DEFAULT_LIGHTS)
            }
            if (audioManager.ringerMode == AudioManager.RINGER_MODE_VIBRATE) {

                mBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE)
            }
            if (audioManager.ringerMode == AudioManager.RINGER_MODE_NORMAL) {

                mBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND)
            }

            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH)
            // Logs the milliseconds since MyFirebaseMessagingService.startTime, dividing the
            // nanosecond difference by 1,000,000.
            println("GOOGLE URL time diffrence : " + (System.nanoTime() - MyFirebaseMessagingService.startTime) / 1000000.0)

            // Below Jelly Bean nothing is posted, but the foreground refresh below still runs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                notificationManager.notify(NOTIFICATION_ID, mBuilder.build())


            if (!isAppOnFront) {
                return
            } else {
                try {
                    // The refresh needs context to be the activity itself; with any other context
                    // the cast throws and the inner catch skips it.
                    val mapFragment = (context as FragmentActivity).supportFragmentManager.findFragmentById(R.id.content_frame) as HomeMapFragment?
                    if (mapFragment != null) {
                        mapFragment.firstNotificationData()
                    }
                } catch (e1: Exception) {
                    // the map screen is not showing, so there is nothing to refresh
                }

            }
        } catch (e4: Exception) {
            e4.printStackTrace()
        }

    }

    /**
     * Only the most recent id from this instance is removed; earlier ids, and ids posted by
     * another NotificationView, stay.
     */
    fun cancelNotification() {
        val notificationManager = NotificationManagerCompat.from(context)
        notificationManager.cancel(NOTIFICATION_ID)
    }

    private val notificationIcon: Int
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            R.drawable.icon_notification
        else
            R.drawable.icon_launcher

    val nextId: Int
        get() = c.incrementAndGet()

    companion object {
        // Shared by all instances in the process, so ids stay unique even when a new
        // NotificationView is made for each message; the counter restarts at 0 with the process.
        private val c = AtomicInteger(0)

        // Reads the int field named resourceName from class c by reflection; for a static field
        // getInt ignores its argument. Any failure, including an unknown name, becomes a
        // RuntimeException that names the resource and the class.
        fun getId(resourceName: String, c: Class<*>): Int {
            try {
                val idField = c.getDeclaredField(resourceName)
                return idField.getInt(idField)
            } catch (e: Exception) {
                throw RuntimeException("No resource ID found for: $resourceName / $c", e)
            }

        }
    }
}
