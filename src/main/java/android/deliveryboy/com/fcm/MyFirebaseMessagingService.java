/*
 * Receives Firebase data pushes about delivery orders and copies each payload field into static
 * fields on Global. It then decides whether the order is shown as a system notification through
 * NotificationView or handed straight to the map screen that is already open. The order of steps
 * in onMessageReceived matters: the repeat check reads the order id that the previous push left in
 * Global before the new one is stored, and the foreground check must finish before routing. The
 * class also holds a token-refresh hook, a helper that schedules MyJobService, and a simple
 * notification builder that opens HomeActivity.
 */
package android.deliveryboy.com.fcm;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.deliveryboy.com.R;
import android.deliveryboy.com.activity.HomeActivity;
import android.deliveryboy.com.fragments.HomeMapFragment;
import android.deliveryboy.com.utils.Global;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.FragmentActivity;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Payload of the message being handled; it is replaced on every data message, so it only
     * reflects the latest push.
     */
    Map<String, String> notificationData;
    private Context context;
    /**
     * True only when a process with this app's package name is at foreground importance; routing
     * uses it to choose between a system notification and handing the order to the open screen.
     */
    boolean isAppOnFront = false;
    SharedPreferences userPref;
    String restaurantOrderStatus, acceptStatus;
    /**
     * Set when a non-admin push carries the same order id as the previous push; such a push is
     * logged and not routed again.
     */
    Boolean sameNotificationArrived=false;
    String internalUrl;
    NotificationView notificationView;
    boolean booNotify;
    /**
     * Set to System.nanoTime() when each data message arrives; nanoTime values only mean something
     * as differences, not as clock times.
     */
    public static long startTime;

    /**
     * Runs once per incoming message. Pushes with an empty data map are ignored entirely; the rest
     * fill Global, are checked for repeats and are then routed by orderStatus and foreground
     * state.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage.getData().size() > 0) {
            startTime = System.nanoTime();
            notificationData = remoteMessage.getData();
            System.out.println("NOTIFICATION : " + notificationData);
            context = this;
            System.out.println("PushNotification Data : " + notificationData.toString());

            try {
                // Map.get returns null for an absent key rather than throwing, so a missing field
                // leaves null in Global; the empty-string fallbacks in these blocks only apply if
                // reading the map throws.
                Global.notification_message = notificationData.get("message");
            } catch (Exception e) {
                e.printStackTrace();
                Global.notification_message = "";
            }
            try {
                // Example: isFromAdmin "1" marks an admin push, which never counts as a repeat.
                // Otherwise, if the previous order id was "42" and this push also carries "42",
                // the push is a repeat. A missing isFromAdmin or a null stored order id throws
                // here, and the catch treats the push as new and non-admin.
                final String compareString = notificationData.get("isFromAdmin");
                if (compareString.equals("1")) {
                    Global.isFromAdmin = true;
                    sameNotificationArrived = false;
                } else {
                    Global.isFromAdmin = false;
                    sameNotificationArrived = false;
                    // This compares against the order id of the previous push, so it must run
                    // before Global.notification_orderId is overwritten with the new one below.
                    if(Global.notification_orderId.equals(notificationData.get("orderId")))
                        sameNotificationArrived=true;
                }
            } catch (Exception e) {
                Global.isFromAdmin = false;
                sameNotificationArrived = false;
            }
            try {
                Global.notification_orderId = notificationData.get("orderId");
            } catch (Exception e) {
                Global.notification_orderId = "";
            }

            try {
                Global.senderMobileNumber = notificationData.get("senderMobileNumber");
            } catch (Exception e) {
                Global.senderMobileNumber = "";
            }
            try {
                Global.recieverMobileNumber = notificationData.get("recieverMobileNumber");
            } catch (Exception e) {
                Global.recieverMobileNumber = "";
            }
            try {
                Global.notification_price = notificationData.get("price");
            } catch (Exception e) {
                Global.notification_price = "";
            }
            try {
                Global.notification_dropLocation = notificationData.get("drop");
            } catch (Exception e) {
                Global.notification_dropLocation = "";
            }
            try {
                Global.notification_pickupLocation = notificationData.get("pickup");
            } catch (Exception e) {
                Global.notification_pickupLocation = "";
            }
            try {
                Global.distanceToTravel = notificationData.get("distanceToTravel");
            } catch (Exception e) {
                Global.distanceToTravel = "";
            }
            try {
                Global.orderStatus = notificationData.get("orderStatus");
            } catch (Exception e) {
                Global.orderStatus = "";
            }
            try {
                Global.senderName = notificationData.get("senderName");
            } catch (Exception e) {
                Global.senderName = "";
            }
            try {
                Global.recieverName = notificationData.get("recieverName");
            } catch (Exception e) {
                Global.recieverName = "";
            }
            try {
                Global.notificationPaymentLabel = notificationData.get("paymentLabel");
            } catch (Exception e) {
                Global.notificationPaymentLabel = "";
            }
            try {
                Global.notificationPaymentMethod = notificationData.get("paymentMethod");
            } catch (Exception e) {
                Global.notificationPaymentMethod = "";
            }
            try {

                // Built with HomeActivity.context, the static context of the home screen, not with
                // this service.
                notificationView = new NotificationView(HomeActivity.context);
                Log.d("receiver", "in on receive method FirebaseMessaging " + notificationData.isEmpty());
                // The foreground check scans the process list from ActivityManager for this app's
                // package at IMPORTANCE_FOREGROUND.
                ActivityManager activityManager = (ActivityManager) context
                        .getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager
                        .getRunningAppProcesses();

                if (runningAppProcesses == null) {
                    isAppOnFront = false;

                }

                final String packageName = context.getPackageName();
                // isAppOnFront is an instance field, so it is cleared before each message's check
                // and a value from an earlier message on the same service instance can't carry over.
                isAppOnFront = false;
                for (ActivityManager.RunningAppProcessInfo runningAppProcess : runningAppProcesses) {
                    if (runningAppProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            && runningAppProcess.processName.equals(packageName)) {
                            isAppOnFront = true;
                    }
                }

                // Copied into a HashMap because Bundle.putSerializable needs a Serializable value,
                // and the map from RemoteMessage is only typed as Map.
                HashMap<String, String> map = new HashMap<>(notificationData);
                Bundle bundle = new Bundle();
                bundle.putSerializable("map", map);
                // Repeats of the last order are not routed at all.
                if(!sameNotificationArrived) {
                    try {
                        // Only statuses "1" and "2" reach the screen or the notification tray.
                        if (Global.orderStatus.equals("1") || Global.orderStatus.equals("2")) {
                            if (isAppOnFront) {

                                // While an order is already in progress on the map, a new order
                                // goes to the notification tray instead of reaching the map.
                                if (HomeMapFragment.orderOnProcess) {
                                    notificationView.sendNotification(bundle, isAppOnFront);
                                    System.out.println("FirebaseMessaging orderOnProcess : " + HomeMapFragment.orderOnProcess);
                                } else {
                                    // When the home map fragment is not showing, a notification is
                                    // the way the order is surfaced.
                                    if (HomeActivity.homeFragmentOpened == false) {

                                        notificationView.sendNotification(bundle, isAppOnFront);
                                    } else {

                                        // onMessageReceived runs off the main thread, so the
                                        // HomeMapFragment in content_frame is reached through
                                        // runOnUiThread before firstNotificationData is called.
                                        try {
                                            ((Activity) HomeActivity.context).runOnUiThread(() -> ((HomeMapFragment) ((FragmentActivity) HomeActivity.context).getSupportFragmentManager().findFragmentById(R.id.content_frame)).firstNotificationData());

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }
                            } else {
                                notificationView.sendNotification(bundle, isAppOnFront);
                                System.out.println("FirebaseMessaging Global : " + isAppOnFront);
                            }
                        } else {
                            // Any other status is only logged.
                            System.out.println("FirebaseMessaging Global.orderStatus : " + bundle);
                        }

                    } catch (Exception e) {
                        // When routing throws, for example because orderStatus is null, the order
                        // still ends up as a notification.
                        e.printStackTrace();
                        notificationView.sendNotification(bundle, isAppOnFront);
                    }

                }
                else
                {
                    // Repeat pushes only log their isFromAdmin value.
                    Log.i("notiifcation",notificationData.get("isFromAdmin")+"");
                }
                Log.i(" FirebaseMessaging ", bundle.toString());

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Called when Firebase issues a new registration token; the token is logged and handed to
     * sendRegistrationToServer.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);
        sendRegistrationToServer(token);
    }

    /**
     * Builds a FirebaseJobDispatcher job that runs MyJobService under a fixed tag and schedules it
     * through the Google Play driver.
     */
    private void scheduleJob() {
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
        Job myJob = dispatcher.newJobBuilder()
                .setService(MyJobService.class)
                .setTag("my-job-tag")
                .build();
        dispatcher.schedule(myJob);
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    private void sendRegistrationToServer(String token) {
    }

    /**
     * Posts a single plain notification whose tap opens HomeActivity; FLAG_ACTIVITY_CLEAR_TOP
     * brings an existing HomeActivity to the top instead of stacking another one.
     */
    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.icon_notification)
                        .setContentTitle(getString(R.string.fcm_message))
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not reset settings the user changed,
            // so repeating it on each call keeps the user's choices.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed ID 0 makes each call replace the previous notification from this method rather
        // than adding another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

}
