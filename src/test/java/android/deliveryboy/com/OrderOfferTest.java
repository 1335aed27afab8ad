/*
 * Runs the map screen set up by MapTestBase against the stub server. It covers the availability
 * switch, an offer pushed for order 1001 with its travel times, accepting and declining that
 * offer, offers with unusual place fields, fixes published while order 1002 is in progress, and
 * the decoding of a directions route. Pushes go through the app's messaging service, and the
 * geocoder answers from the server's orders. Results are read back from the server's rider and
 * order records, from dialogs and from the map. Statics such as Global.DURL and
 * HomeMapFragment.googleMap are shared across tests, so they are restored or reset.
 */
package android.deliveryboy.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.deliveryboy.com.fragments.HomeMapFragment;
import android.deliveryboy.com.utils.GMapV2Direction;
import android.deliveryboy.com.utils.Global;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** Availability, the offered order and the live location on the map screen, and the route decoding under them. */
public class OrderOfferTest extends MapTestBase {

    /**
     * Opens the map and reopens it through drawer entry 0 so a new map is ready, then pushes order
     * 1001. With the map open, the push must become the offer panel, so no system notification may
     * be posted. Returns once both travel-time fields are filled.
     */
    private View offer() {
        openMap();
        drawer(0);
        push(StubServer.pushData("1001"));
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        View panel = home.findViewById(R.id.accept_rl);
        idleUntil(() -> text(panel, R.id.ept).length() > 0 && text(panel, R.id.edt).length() > 0);
        return panel;
    }

    private static String dialogMessage() {
        // Returns an empty string when no alert has shown, so callers can use startsWith or
        // contains without a null check.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : shadowOf(dialog).getMessage().toString();
    }

    /** The switch takes the rider online and offline, and the server keeps it. */
    @Test
    public void availabilitySwitchIsKeptByTheServer() {
        openMap();
        assertEquals("Unavailable", text(home.getWindow().getDecorView(), R.id.available));
        View toggle = home.findViewById(R.id.switch1);
        toggle.performClick();
        // The switch's request completes later, so the wait is on the server's flag. The label
        // checks below then follow the stored state.
        idleUntil(() -> "1".equals(StubServer.rider(EMAIL).get("availibityStatus")));
        assertEquals("1", StubServer.rider(EMAIL).get("availibityStatus"));
        // Going online also stores the rider's latitude on the server.
        assertEquals("51.5136", StubServer.rider(EMAIL).get("lat"));
        assertEquals("Available", text(home.getWindow().getDecorView(), R.id.available));
        assertFalse(shown(R.id.offline));
        toggle.performClick();
        idleUntil(() -> "0".equals(StubServer.rider(EMAIL).get("availibityStatus")));
        assertEquals("0", StubServer.rider(EMAIL).get("availibityStatus"));
        assertEquals("You are offline", text(home.getWindow().getDecorView(), R.id.offline));
    }

    /** The order offered on the open map shows the travel times; accepting it sends them and moves it to pickup; a failed accept closes the loader. */
    @Test
    public void acceptingTheOfferedOrder() {
        View panel = offer();
        assertEquals("1 min", text(panel, R.id.ept));
        assertEquals("5 mins", text(panel, R.id.edt));
        String service = Global.DURL;
        // With the endpoint missing, accepting fails. The static loader must then be dismissed and
        // a server-error dialog shown.
        Global.DURL = MISSING;
        panel.findViewById(R.id.accept).performClick();
        idleUntil(() -> !HomeMapFragment.dialog.isShowing());
        assertFalse(HomeMapFragment.dialog.isShowing());
        assertTrue(LoginTest.dialogText().startsWith(Global.serverError));
        Global.DURL = service;
        panel.findViewById(R.id.accept).performClick();
        // Status "3" is the stage whose panel is iamontheway, as resume in OrderStagesTest relies
        // on.
        idleUntil(() -> "3".equals(StubServer.order("1001").get("orderStatus")));
        Map<String, Object> order = StubServer.order("1001");
        assertEquals("3", order.get("orderStatus"));
        // The server gets the legs as seconds, 49 and 287, while the panel shows them rounded as
        // "1 min" and "5 mins".
        assertEquals("49", order.get("expectedTimeToPickOrder"));
        assertEquals("287", order.get("expectedTimeToShippedOrder"));
        idleUntil(() -> dialogMessage().startsWith("Order"));
        assertEquals("Order 1001 accepted, please go to the pickup location", dialogMessage());
        // Dismissing the acceptance alert lets the fragment move on to the pickup panel.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(4);
        assertTrue(shown(R.id.iamontheway));
        assertFalse(panel.isShown());
    }

    /** An offer whose drop the geocoder can't name, or whose pickup is an address, can still be taken; a replaced map stops listening for fixes. */
    @Test
    public void offersWithUnnamedOrAddressPlacesCanBeTaken() {
        openMap();
        drawer(0);
        Map<String, String> data = StubServer.pushData("1001");
        // A push place holds latitude and longitude joined by "###". No order has this point, so
        // the geocoder returns nothing and the panel shows the raw pair "51.6, -0.2".
        data.put("drop", "51.6###-0.2");
        push(data);
        View panel = home.findViewById(R.id.accept_rl);
        idleUntil(() -> text(panel, R.id.edt).length() > 0);
        assertEquals("51.6, -0.2", text(panel, R.id.drop_loc));
        assertTrue(panel.findViewById(R.id.accept).hasOnClickListeners());

        drawer(0);
        data = StubServer.pushData("1001");
        // With isFromAdmin "1", the pickup field carries an address line instead of coordinates,
        // and the panel shows it as given.
        data.put("pickup", "Oxford Circus, London W1B 3AG");
        data.put("isFromAdmin", "1");
        push(data);
        View offer = home.findViewById(R.id.accept_rl);
        idleUntil(offer::isShown);
        assertEquals("Oxford Circus, London W1B 3AG", text(offer, R.id.pickup_loc));
        assertTrue(offer.findViewById(R.id.accept).hasOnClickListeners());
        assertFalse(HomeMapFragment.dialog.isShowing());
        // Each drawer(0) made a new map fragment, and only the current one may stay registered for
        // fixes, so the count must settle at one.
        idleUntil(() -> mapsListening() == 1);
        assertEquals(1, mapsListening());
    }

    private long mapsListening() {
        // Counts the map fragments among the registered location update listeners.
        return location.getLocationUpdateListeners().stream().filter(l -> l instanceof HomeMapFragment).count();
    }

    /** Declining the offered order hands it back on the server and returns to the map. */
    @Test
    public void decliningTheOfferedOrder() {
        View panel = offer();
        panel.findViewById(R.id.decline).performClick();
        // Declining clears the order's assigned rider on the server and adds the rider's id to
        // declinedBy.
        idleUntil(() -> "".equals(StubServer.order("1001").get("deliveryBoyId")));
        assertEquals(List.of("101"), StubServer.order("1001").get("declinedBy"));
        idleUntil(() -> dialogMessage().contains("declined"));
        assertEquals("You have declined order 1001", dialogMessage());
        assertTrue(shown(R.id.available_rl));
        assertFalse(panel.isShown());
    }

    /** During an order in progress each fix is published to the order's channel and the route redrawn. */
    @Test
    public void fixesArePublishedDuringAnOrder() {
        openMap();
        drawer(1);
        RecyclerView list = home.findViewById(R.id.recycler_view);
        // Drawer entry 1 lists the current deliveries. Two rows are expected, and the row whose id
        // ends in 1002 is opened.
        idleUntil(() -> list.getChildCount() == 2);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.order_id).endsWith("1002")) {
                list.getChildAt(i).findViewById(R.id.crd).performClick();
            }
        }
        idleUntil(() -> shown(R.id.iamontheway) && !routes().isEmpty());
        idle(10);
        // Removing the drawn polylines means routes() is non-empty again only after a fix redraws
        // the route.
        HomeMapFragment.googleMap.clear();
        fix(51.5200, -0.1300);
        idleUntil(() -> StubServer.published("order_1002").size() == 1);
        // The second fix comes 11 seconds after the first on the simulated clock.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        fix(51.5300, -0.1200);
        idleUntil(() -> StubServer.published("order_1002").size() == 2 && !routes().isEmpty());
        // Each message carries the fix's latitude and longitude as strings under klt and klg, in
        // the order the fixes came.
        assertEquals(List.of("{\"klt\":\"51.52\",\"klg\":\"-0.13\"}", "{\"klt\":\"51.53\",\"klg\":\"-0.12\"}"),
                StubServer.published("order_1002"));
        assertFalse(routes().isEmpty());
    }

    private static List<?> routes() {
        // Reads the map's private polylines list by reflection. An empty list means no route is
        // drawn.
        return ReflectionHelpers.getField(HomeMapFragment.googleMap, "polylines");
    }

    /** PathJSONParser through GMapV2Direction: each step's encoded polyline decodes to its own points. */
    @Test
    public void directionsRouteDecodesToItsPoints() {
        LatLng from = new LatLng(51.5136, -0.1365);
        LatLng to = new LatLng(51.5031, -0.1132);
        // Builds the directions document for the two points and reads its decoded "points" field
        // by reflection.
        List<LatLng> points = ReflectionHelpers.getField(new GMapV2Direction().getDocument(from, to), "points");
        assertEquals(8, points.size());
        for (int i = 0; i < 8; i++) {
            // Integer division pairs the points. For i = 0..7, (i + 1) / 2 gives 0,1,1,2,2,3,3,4,
            // so f runs 0, .25, .25, .5, .5, .75, .75, 1. Each of the four steps covers a quarter
            // of the way, and each step's end repeats as the next step's start.
            double f = ((i + 1) / 2) / 4.0;
            // A tolerance of 1e-5 allows for encoded polylines keeping five decimal places.
            assertEquals(from.latitude + (to.latitude - from.latitude) * f, points.get(i).latitude, 1e-5);
            assertEquals(from.longitude + (to.longitude - from.longitude) * f, points.get(i).longitude, 1e-5);
        }
    }
}
