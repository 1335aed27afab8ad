/*
 * On construction, this gets the system notification service and, on Android O and later,
 * registers three channels with high, default and low importance; on older releases it only stores
 * the manager. Notifications later pick a channel by passing one of the companion ids to their
 * builder. The channel names are read from the three text fields during init, so changing those
 * fields afterwards does not reach the channels registered here.
 */
package android.deliveryboy.com.fcm

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.os.Build

/**
 * Registers the app's notification channels.
 */
class NotificationHelper(base: Context) : ContextWrapper(base) {
    private var manager: NotificationManager? = null
    /**
     * These display names must stay declared above init, since Kotlin runs property initializers
     * and init blocks in textual order and init reads them.
     */
    var PRIMARY_TEXT = "Primary Notification"
    var DEFAULT_TEXT = "Default Notification"
    var SECONDARY_TEXT = "Secondary Notification"

    /**
     * Registers notification channels, which can be used later by individual notifications.
     */
    init {

        manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // NotificationChannel exists only from API 26; before that nothing is registered and each
        // notification sets its own priority instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val primaryChannel: NotificationChannel
            // High importance lets posts on this channel make sound and appear as heads-up; public
            // visibility shows their full content on the lock screen.
            primaryChannel = NotificationChannel(PRIMARY_CHANNEL, PRIMARY_TEXT, NotificationManager.IMPORTANCE_HIGH)
            primaryChannel.lightColor = Color.RED
            primaryChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC

            if (manager != null) {
                manager!!.createNotificationChannel(primaryChannel)
            }
            val defaultChannel: NotificationChannel
            defaultChannel = NotificationChannel(DEFAULT_CHANNEL, DEFAULT_TEXT, NotificationManager.IMPORTANCE_DEFAULT)
            defaultChannel.lightColor = Color.GREEN
            defaultChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC

            if (manager != null) {
                manager!!.createNotificationChannel(defaultChannel)
            }
            val secondaryChannel: NotificationChannel
            // Low importance posts without sound.
            secondaryChannel = NotificationChannel(SECONDARY_CHANNEL, SECONDARY_TEXT, NotificationManager.IMPORTANCE_LOW)
            secondaryChannel.lightColor = Color.BLUE
            secondaryChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC

            if (manager != null) {
                manager!!.createNotificationChannel(secondaryChannel)
            }
        }
    }

    companion object {
        /**
         * Primary notification channel.
         */
        const val PRIMARY_CHANNEL = "high"
        /**
         * Default priority notification channel.
         */
        const val DEFAULT_CHANNEL = "default"
        /**
         * Secondary notification channel.
         */
        const val SECONDARY_CHANNEL = "low"
    }
}
