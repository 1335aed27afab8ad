package android.deliveryboy.com;

import android.deliveryboy.com.activity.HomeActivity;
import android.deliveryboy.com.fcm.MyFirebaseMessagingService;
import android.deliveryboy.com.fragments.HomeMapFragment;
import android.deliveryboy.com.utils.Global;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.junit.After;
import org.robolectric.Robolectric;

/** The map screen reached as a rider does, and pushes as FCM delivers them. */
public abstract class MapTestBase extends AppTestBase {
    protected HomeActivity home;

    /** Logs in silently from the launcher and waits until the map is ready. */
    protected void openMap() {
        // These statics outlive a test. They are reset so the wait below sees this test's map and
        // no order or notification carries over.
        HomeMapFragment.googleMap = null;
        HomeMapFragment.orderOnProcess = false;
        HomeActivity.homeFragmentOpened = false;
        Global.notification_orderId = "";
        savedLogin(EMAIL, PASSWORD);
        home = launch(null, HomeActivity.class);
        idleUntil(() -> HomeMapFragment.googleMap != null);
        // Lets work queued just after the map became ready run before the test goes on.
        idle(10);
    }

    /** Opens the given entry of the drawer (0 is the map: it then waits until the new map is ready). */
    protected void drawer(int position) {
        if (position == 0) {
            // Cleared so the wait below sees the replacing map, not the one already open.
            HomeMapFragment.googleMap = null;
        }
        ListView list = home.findViewById(R.id.drawer_list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Only the map entry needs a wait; the other entries return at once.
        idleUntil(() -> position != 0 || HomeMapFragment.googleMap != null);
        idle(10);
    }

    /** Lets the answers a test started (directions, PubNub) arrive before the next test's looper. */
    @After
    public void drain() {
        idle(20);
    }

    /** A push with the given data, as FCM hands it to the app's messaging service. */
    protected static void push(Map<String, String> data) {
        // Each push starts a new service instance.
        receive(Robolectric.setupService(MyFirebaseMessagingService.class), data);
    }

    /** A push with the given data, handed to a service already running. */
    protected static void receive(MyFirebaseMessagingService service, Map<String, String> data) {
        Bundle bundle = new Bundle();
        // FCM data values are all strings, so every entry goes into the bundle as a string.
        data.forEach(bundle::putString);
        service.onMessageReceived(new RemoteMessage(bundle));
    }

    protected String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected boolean shown(int id) {
        return home.findViewById(id).getVisibility() == View.VISIBLE;
    }

}
