/*
 * Resumes order 1002 from the current-deliveries list at a chosen status and walks it through the
 * map panels. Status 3 shows the pickup panel, 4 the drop panel, and any other status the payment
 * panel. Each step clicks the panel's button, waits for a new alert, checks the server's new
 * status and dismisses the alert. Tests change the stub server's order before resume, so the app
 * loads the changed data. They then read views, dial intents and the map's polylines to check what
 * the rider sees.
 */
package android.deliveryboy.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.deliveryboy.com.activity.HomeActivity;
import android.deliveryboy.com.activity.OrderDetail;
import android.deliveryboy.com.fragments.HomeMapFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** Order 1002 resumed from the current deliveries at a stage, then taken on from the map's panels. */
public class OrderStagesTest extends AppTestBase {

    /**
     * Set by resume, and every helper below looks its views up in this activity.
     */
    private HomeActivity home;

    private Map<String, Object> order() {
        return StubServer.order("1002");
    }

    /** Logs in, opens the current deliveries and taps order 1002, which the server keeps at the given status. */
    private void resume(String status) {
        // The status is set on the server before launch, so the app reads it when it loads the
        // order.
        order().put("orderStatus", status);
        // Cleared so that routes() reads 0 until the new map is ready.
        HomeMapFragment.googleMap = null;
        savedLogin(EMAIL, PASSWORD);
        home = launch(null, HomeActivity.class);
        ((ListView) home.findViewById(R.id.drawer_list)).performItemClick(null, 1, 1);
        // Rows arrive with the server's answer, and row() stays null until the 1002 row is bound.
        idleUntil(() -> row() != null);
        row().performClick();
        int panel = status.equals("3") ? R.id.iamontheway : status.equals("4") ? R.id.iamonthewaytodrop : R.id.pay_lay;
        idleUntil(() -> shown(panel));
        assertTrue(shown(panel));
    }

    private View row() {
        RecyclerView list = home.findViewById(R.id.recycler_view);
        // The list may not exist yet right after the drawer click, so a null list is treated as
        // having no rows.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.order_id)).getText().toString().endsWith("1002")) {
                return row.findViewById(R.id.crd);
            }
        }
        return null;
    }

    private boolean shown(int id) {
        View v = home.findViewById(id);
        // A missing view counts as not shown, so waits return false instead of throwing before the
        // panel exists.
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    private View in(int panel, int id) {
        return home.findViewById(panel).findViewById(id);
    }

    private String text(int panel, int id) {
        return ((TextView) in(panel, id)).getText().toString();
    }

    private String dialed(int panel, int id) {
        in(panel, id).performClick();
        // Each call takes the next started activity, so dialling twice checks the intents in the
        // order they were started.
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The scheme-specific part of the dial URI is the number alone.
        return dial.getData().getSchemeSpecificPart();
    }

    /** Clicks the step's button and waits for the server to move the order on; returns the message shown. */
    private String step(int panel, int button, String status) {
        // The alert from before the click is kept, so the wait ends only on a new alert and not on
        // a leftover one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        in(panel, button).performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(status, order().get("orderStatus"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        // Dismisses the message, then two idle rounds let the fragment switch panels.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(2);
        return message;
    }

    /** The routes the map shows (the map stand-in keeps its polylines). */
    private static int routes() {
        try {
            Field f = GoogleMap.class.getDeclaredField("polylines");
            f.setAccessible(true);
            // With no map yet, the count is 0.
            return HomeMapFragment.googleMap == null ? 0 : ((List<?>) f.get(HomeMapFragment.googleMap)).size();
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test instead of reading as zero routes.
            throw new AssertionError(e);
        }
    }

    /** To pickup: the panel with the order and its ETA, the sender dialled, "picked up" sends the drop leg's seconds. */
    @Test
    public void toPickup() {
        resume("3");
        assertEquals("1002", text(R.id.iamontheway, R.id.booking_id));
        idleUntil(() -> text(R.id.iamontheway, R.id.dis_time).contains("min"));
        // Expects the km with one digit and two decimals, then whole minutes, singular or plural,
        // for example "1.23km / 7 mins". The text itself is the failure message.
        assertTrue(text(R.id.iamontheway, R.id.dis_time), text(R.id.iamontheway, R.id.dis_time).matches("\\d\\.\\d\\dkm / \\d+ mins?"));
        assertEquals("07700900202", dialed(R.id.iamontheway, R.id.call));
        assertEquals("Order 1002 picked up, please go to the drop location", step(R.id.iamontheway, R.id.iamontheway_pickup, "4"));
        // The time is held as "text#seconds", and the part after '#' is what pickup sends.
        assertEquals(HomeMapFragment.expectedTimeToShippedOrder.split("#")[1], order().get("expectedTimeToShippedOrder"));
        assertTrue(shown(R.id.iamonthewaytodrop));
    }

    /** To drop: receiver and sender dialled, "reached" marks the order shipped and opens the payment. */
    @Test
    public void toDrop() {
        resume("4");
        assertEquals("Carol Sender", text(R.id.iamonthewaytodrop, R.id.iamonthewaytodrop_sender));
        assertEquals("07700900302", dialed(R.id.iamonthewaytodrop, R.id.call));
        // call1 dials the same number as the pickup panel's call button.
        assertEquals("07700900202", dialed(R.id.iamonthewaytodrop, R.id.call1));
        step(R.id.iamonthewaytodrop, R.id.completed, "5");
        assertTrue(shown(R.id.pay_lay));
        assertEquals("£ 9.00", text(R.id.pay_lay, R.id.pay_amount));
    }

    /** Pay at the counter: finishing is refused until the paid box is ticked, then the order is delivered. */
    @Test
    @SuppressWarnings("unchecked")
    public void paymentAtCounter() {
        ((Map<String, Object>) order().get("paymentDetail")).put("paymentMethod", "payAtCounter");
        resume("5");
        // With the paid box unticked, the click must show a refusal and leave the status at 5.
        in(R.id.pay_lay, R.id.pay_completed).performClick();
        idle(4);
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please confirm the payment has been received", shadowOf(refused).getMessage().toString());
        assertEquals("5", order().get("orderStatus"));
        refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ((CheckBox) in(R.id.pay_lay, R.id.cb_pay_status)).setChecked(true);
        assertEquals("Order 1002 delivered, thank you", step(R.id.pay_lay, R.id.pay_completed, "6"));
        assertTrue(shown(R.id.available_rl));
    }

    /** Navigation shows the map full screen with the route; close brings the pickup panel back. */
    @Test
    public void navigationView() {
        resume("3");
        idleUntil(() -> routes() > 0);
        // Removes the routes already drawn, so a route counted below was drawn for navigation.
        HomeMapFragment.googleMap.clear();
        home.findViewById(R.id.navigationImage).performClick();
        RelativeLayout.LayoutParams map = (RelativeLayout.LayoutParams) home.findViewById(R.id.rl_map_lay).getLayoutParams();
        // Full screen means the map layout's top and bottom margins add up to zero. Close must
        // restore the 400 top margin checked at the end.
        assertEquals(0, map.topMargin + map.bottomMargin);
        assertTrue(shown(R.id.imageClose));
        assertEquals(View.GONE, in(R.id.iamontheway, R.id.iamontheway_pickup).getVisibility());
        idleUntil(() -> routes() > 0);
        // Exactly one polyline, so entering navigation draws a single route.
        assertEquals(1, routes());
        home.findViewById(R.id.imageClose).performClick();
        // Idles so the panels and margins are back before they are checked.
        idle(20);
        assertTrue(shown(R.id.iamontheway) && shown(R.id.navigationImage) && !shown(R.id.imageClose));
        assertEquals(View.VISIBLE, in(R.id.iamontheway, R.id.iamontheway_pickup).getVisibility());
        assertEquals(400, ((ViewGroup.MarginLayoutParams) home.findViewById(R.id.rl_map_lay).getLayoutParams()).topMargin);
    }

    /** Order details from the map panel: the order's fields and its other charges. */
    @Test
    public void orderDetailsFromPanel() {
        resume("3");
        in(R.id.iamontheway, R.id.view_order_detail).performClick();
        // Peeking waits for the detail screen without consuming the intent that next() takes.
        idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        OrderDetail detail = (OrderDetail) next(home);
        assertEquals("Booking ID : 1002", ((TextView) detail.findViewById(R.id.booking_id)).getText().toString());
        assertEquals("Pickup location : King's Cross Station, London N1 9AL", ((TextView) detail.findViewById(R.id.pickup_loc)).getText().toString());
        assertEquals("Item : Food: Groceries: 30", ((TextView) detail.findViewById(R.id.product_name)).getText().toString());
        assertEquals("Discount : £ 0.50", ((TextView) detail.findViewById(R.id.discount)).getText().toString());
        assertEquals("Total charges : £ 9.00", ((TextView) detail.findViewById(R.id.gt)).getText().toString());
        // The charges container holds one row per extra charge, and the first row is the service
        // fee.
        ViewGroup charge = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.charges)).getChildAt(0);
        assertEquals("Service fee", ((TextView) charge.findViewById(R.id.title)).getText().toString());
        assertEquals("£ 1.50", ((TextView) charge.findViewById(R.id.title_des)).getText().toString());
    }

    /** Travel time sent at pickup: "text#0" from the text's minutes, text without seconds by its unit. */
    @Test
    @SuppressWarnings("unchecked")
    public void travelTimeFallbacks() {
        Map<String, Object> drop = (Map<String, Object>) order().get("dropToDetail");
        // The drop is given new coordinates before resume. The expected travel text is then "1
        // min" with 0 seconds, and pickup sends 60, taken from the text's minutes.
        drop.put("latitude", "51.5308");
        drop.put("longitude", "-0.1238");
        resume("3");
        idleUntil(() -> HomeMapFragment.expectedTimeToShippedOrder.endsWith("#0"));
        assertEquals("1 min#0", HomeMapFragment.expectedTimeToShippedOrder);
        step(R.id.iamontheway, R.id.iamontheway_pickup, "4");
        assertEquals("60", order().get("expectedTimeToShippedOrder"));

        // Resets the server, then gives both ends stored timeInSec values. The time becomes "10
        // Min" with no '#', and pickup converts it by its unit to 600.
        StubServer.reset();
        ((Map<String, Object>) order().get("pickupFromDetail")).put("timeInSec", "300");
        ((Map<String, Object>) order().get("dropToDetail")).put("timeInSec", "600");
        resume("3");
        assertEquals("10 Min", HomeMapFragment.expectedTimeToShippedOrder);
        step(R.id.iamontheway, R.id.iamontheway_pickup, "4");
        assertEquals("600", order().get("expectedTimeToShippedOrder"));
    }

    /** When the drop leg's travel time could not be looked up, the order is still picked up, with no time sent. */
    @Test
    public void pickupWithoutTravelTime() {
        resume("3");
        idleUntil(() -> !HomeMapFragment.expectedTimeToShippedOrder.isEmpty());
        // Blanking the looked-up time stands for a failed lookup. Pickup must still move the order
        // to 4 and send an empty time.
        HomeMapFragment.expectedTimeToShippedOrder = "";
        step(R.id.iamontheway, R.id.iamontheway_pickup, "4");
        assertEquals("", order().get("expectedTimeToShippedOrder"));
    }
}
