package android.deliveryboy.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.deliveryboy.com.activity.HomeActivity;
import android.deliveryboy.com.fcm.MyFirebaseMessagingService;
import android.deliveryboy.com.utils.Global;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubserver.StubServer;

/** A new order by push. */
public class PushTest extends MapTestBase {

    private List<Notification> posted() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private void assertOffered(HomeActivity screen) {
        // The order panel shows before its details are filled, so the wait also needs the edt
        // text.
        idleUntil(() -> screen.findViewById(R.id.accept_rl).isShown() && text(screen.findViewById(R.id.accept_rl), R.id.edt).length() > 0);
        assertEquals("1001", text(screen.findViewById(R.id.accept_rl), R.id.booking_id));
        assertEquals("£ 12.50", text(screen.findViewById(R.id.accept_rl), R.id.price));
        assertEquals("Oxford Circus, London W1B 3AG", text(screen.findViewById(R.id.accept_rl), R.id.pickup_loc));
    }

    /** The push is notified on the "high" channel; tapping the notification opens home at the order. */
    @Test
    public void pushIsNotifiedAndTheNotificationOpensTheOrder() {
        openMap();
        push(StubServer.pushData("1001"));
        assertEquals(1, posted().size());
        Notification notification = posted().get(0);
        assertEquals("high", notification.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, app.getSystemService(NotificationManager.class).getNotificationChannel("high").getImportance());
        assertEquals("New order 1001 1001", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("1", tapped.getStringExtra("fromNotification"));
        // A new activity built from the tapped intent acts as the notification being opened.
        assertOffered(Robolectric.buildActivity(HomeActivity.class, tapped).setup().get());
    }

    /** Tapping the push with the app closed starts at the splash, logs in silently and opens home at the order. */
    @Test
    public void coldStartFromThePushOpensTheOrder() {
        savedLogin(EMAIL, PASSWORD);
        Intent intent = new Intent(app, SplashActivity.class);
        // The push fields become launch extras, as they do when a notification starts the app.
        StubServer.pushData("1001").forEach(intent::putExtra);
        HomeActivity screen = launch(intent, HomeActivity.class);
        assertEquals("1", screen.getIntent().getStringExtra("fromNotification"));
        assertOffered(screen);
    }

    /** On one running service: a push after the app went to the background is notified; after a repeat, a push without the admin key still is. */
    @Test
    public void laterPushesOnTheSameServiceAreJudgedAfresh() {
        openMap();
        drawer(0);
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // This push arrives with home in front; of the three pushes before the count check, only
        // one is notified.
        receive(service, StubServer.pushData("1002"));
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        // IMPORTANCE_CACHED makes the app's process read as being in the background.
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(background));
        Map<String, String> data = StubServer.pushData("1001");
        receive(service, data);
        // The same data again is a repeat and is not notified.
        receive(service, data);
        assertEquals(1, posted().size());
        // Without isFromAdmin and with a new order id, the push must still be notified, so the
        // earlier repeat leaves nothing that blocks it.
        data.remove("isFromAdmin");
        data.put("orderId", "1006");
        receive(service, data);
        assertEquals(2, posted().size());
    }

    /** Tapping a notification while another section is showing brings the map back with the order. */
    @Test
    public void notificationTappedOverAnotherSectionOpensTheOrder() {
        openMap();
        drawer(1);
        push(StubServer.pushData("1001"));
        Intent tapped = shadowOf(posted().get(0).contentIntent).getSavedIntent();
        // onNewIntent is protected, so it is called by reflection to act as a tap while home is
        // already running.
        ReflectionHelpers.callInstanceMethod(home, "onNewIntent", ClassParameter.from(Intent.class, tapped));
        assertOffered(home);
    }

    /** The same order pushed again is not notified twice; an admin push for it is. */
    @Test
    public void repeatedOrderIsNotifiedOnceUnlessFromAdmin() {
        openMap();
        Map<String, String> data = StubServer.pushData("1001");
        push(data);
        push(data);
        assertEquals(1, posted().size());
        // A repeated push without the admin flag leaves isFromAdmin false.
        assertFalse(Global.isFromAdmin);
        data.put("isFromAdmin", "1");
        push(data);
        assertEquals(2, posted().size());
        assertTrue(Global.isFromAdmin);
    }
}
