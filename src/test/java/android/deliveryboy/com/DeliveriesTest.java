/*
 * Covers the current-deliveries and delivery-history lists, how taps on an order route to the map
 * or to OrderDetail, date-range and payment filtering, and loader handling when requests fail.
 * Each test logs in through drawer, waits for a location fix, and picks a drawer entry. Helpers
 * then wait on the looper for rows or map panels, lay the list out so that row holders exist, and
 * drive the date pickers. drainAsync is called at the end of map tests, so that background tasks
 * those screens started complete before the test finishes.
 */
package android.deliveryboy.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.deliveryboy.com.activity.HomeActivity;
import android.deliveryboy.com.activity.OrderDetail;
import android.deliveryboy.com.adapters.AlertAdapter;
import android.deliveryboy.com.adapters.CurrentDeliveriesAdapter;
import android.deliveryboy.com.adapters.CurrentDeliveriesAdapter.MyViewHolder;
import android.deliveryboy.com.fragments.CurrentDeliveries;
import android.deliveryboy.com.fragments.DeliveryHistory;
import android.deliveryboy.com.fragments.HomeMapFragment;
import android.deliveryboy.com.utils.Global;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** Current deliveries, delivery history, and the rules under them. */
public class DeliveriesTest extends AppTestBase {

    /**
     * SERIAL_EXECUTOR runs tasks one at a time in order, so this countdown runs only after every
     * task queued before it. Awaiting it therefore means those tasks are done, and idle(4) then
     * delivers their results on the main looper. If that takes more than 20 s, the test fails.
     */
    private static void drainAsync() {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        try {
            assertTrue(done.await(20, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle(4);
    }

    private HomeActivity drawer(int entry) {
        savedLogin(EMAIL, PASSWORD);
        HomeActivity home = launch(null, HomeActivity.class);
        // Waits until the app has stored the device's position, so that screens which use it have
        // a value.
        idleUntil(() -> !Global.userLatitude.isEmpty());
        ListView list = home.findViewById(R.id.drawer_list);
        list.performItemClick(null, entry, entry);
        idle(2);
        return home;
    }

    /**
     * Waits until the adapter holds the expected number of rows. It then measures and lays the
     * list out at 1000 × 4000 px, because a RecyclerView creates view holders only for rows it has
     * laid out. Without this, row() would return null.
     */
    private static RecyclerView rows(HomeActivity home, int count) {
        idleUntil(() -> {
            RecyclerView r = home.findViewById(R.id.recycler_view);
            return r.getAdapter() != null && r.getAdapter().getItemCount() == count;
        });
        RecyclerView r = home.findViewById(R.id.recycler_view);
        assertEquals(count, r.getAdapter().getItemCount());
        r.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 1000, 4000);
        return r;
    }

    /**
     * Returns null for a position that has not been laid out.
     */
    private static MyViewHolder row(RecyclerView r, int i) {
        return (MyViewHolder) r.findViewHolderForAdapterPosition(i);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * Waits until the content frame holds HomeMapFragment and the given panel is visible. Tapping
     * an order switches fragments asynchronously, so the panel may not be visible at first.
     */
    private static View mapPanel(HomeActivity home, int panel) {
        idleUntil(() -> {
            Fragment f = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            return f instanceof HomeMapFragment && f.getView() != null && f.getView().findViewById(panel).getVisibility() == View.VISIBLE;
        });
        Fragment f = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(f instanceof HomeMapFragment);
        View v = f.getView().findViewById(panel);
        assertEquals(View.VISIBLE, v.getVisibility());
        return v;
    }

    /**
     * DatePickerDialog months are 0-based, so month 4 is May. For example, (2024, 4, 31) shows as
     * "31/05/24".
     */
    private static void pickDate(HomeActivity home, int button, int year, int month, int day) {
        home.findViewById(button).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1);
    }

    /** The current orders are listed; tapping one in progress resumes it on the map at its stage. */
    @Test
    public void currentOrderResumesOnTheMap() {
        HomeActivity home = drawer(1);
        RecyclerView list = rows(home, 2);
        assertEquals("Order ID : 1001", row(list, 0).order_id.getText().toString());
        MyViewHolder inProgress = row(list, 1);
        assertEquals("Order ID : 1002", inProgress.order_id.getText().toString());
        assertEquals("Status : Accepted", inProgress.status.getText().toString());
        inProgress.crd.performClick();
        // An order with Accepted status stays on the home screen and shows the map panel for that
        // stage, with the order's addresses filled in.
        View panel = mapPanel(home, R.id.iamontheway);
        assertEquals("1002", text(panel, R.id.booking_id));
        assertEquals("Carol Sender\n\nKing's Cross Station, London N1 9AL", text(panel, R.id.pickup_loc));
        assertEquals("Camden Market, London NW1 8AF", text(panel, R.id.drop_loc));
        // Checks that tapping the order started no new activity.
        assertNull(shadowOf(home).getNextStartedActivity());
        // Lets the map's delayed work and background tasks finish before the test ends.
        idle(30);
        drainAsync();
    }

    /** History filtered by dates and payment mode; a finished order opens OrderDetail. */
    @Test
    public void historyFiltersAndOpensTheOrder() {
        HomeActivity home = drawer(2);
        rows(home, 3);
        // Sets the range 1 to 31 May 2024 through the pickers.
        pickDate(home, R.id.fromTimeStamp, 2024, 4, 1);
        pickDate(home, R.id.toTimeStamp, 2024, 4, 31);
        assertEquals("31/05/24", text(home, R.id.toTimeStamp));
        // The property is set only around this one call and cleared at once, so other spinners
        // keep Robolectric's default behaviour.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        ((Spinner) home.findViewById(R.id.spinner)).setSelection(1);
        System.clearProperty("robolectric.useRealSpinnerSelection");
        idle(2);
        home.findViewById(R.id.search).performClick();
        // With the dates and payment mode set, only order 1003 is left.
        MyViewHolder only = row(rows(home, 1), 0);
        assertEquals("Order ID : 1003", only.order_id.getText().toString());
        assertEquals("Status : Delivered", only.status.getText().toString());
        only.crd.performClick();
        // A Delivered order opens OrderDetail, which next() then starts.
        OrderDetail detail = (OrderDetail) next(home);
        assertNotNull(detail);
        assertTrue(text(detail, R.id.booking_id).endsWith(" : 1003"));
        assertTrue(text(detail, R.id.pickup_loc).endsWith(" : " + ((Map<?, ?>) StubServer.order("1003").get("pickupFromDetail")).get("pickupAddress")));
        // An item is split at '#' into a title and a description. "Toll#" therefore gives the
        // title "Toll" and an empty description, which shows as "Toll|".
        View charge = new AlertAdapter(detail, R.layout._alert_item, new ArrayList<>(List.of("Toll#"))).getView(0, null, null);
        assertEquals("Toll|", text(charge, R.id.title) + "|" + text(charge, R.id.title_des));
    }

    private static void loaderClosesWithTheServerError(Object screen) {
        // Reads the screen's private loader dialog by reflection, so the test can wait until it
        // closes.
        Dialog loader = ReflectionHelpers.getField(screen, "dialog");
        idleUntil(() -> !loader.isShowing());
        assertFalse(loader.isShowing());
        assertTrue(LoginTest.dialogText().startsWith(Global.serverError));
    }

    /** A request that fails, or an answer that isn't JSON, closes the loader and shows the server error. */
    @Test
    public void failedAnswersCloseTheLoader() {
        HomeActivity home = drawer(1);
        rows(home, 2);
        CurrentDeliveries current = (CurrentDeliveries) home.getSupportFragmentManager().findFragmentByTag("CurrentDeliveries");
        // Saves the address so it can be restored after the two failing calls. The history
        // fragment then loads its first page normally.
        String service = Global.DURL;
        // MISSING answers 404, and NOT_JSON answers 200 with a picture. Each must close the loader
        // and show the server error.
        for (String url : new String[] {MISSING, NOT_JSON}) {
            Global.DURL = url;
            current.getData();
            loaderClosesWithTheServerError(current);
        }
        Global.DURL = service;
        ((ListView) home.findViewById(R.id.drawer_list)).performItemClick(null, 2, 2);
        idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag("DeliveryHistory") != null);
        DeliveryHistory history = (DeliveryHistory) home.getSupportFragmentManager().findFragmentByTag("DeliveryHistory");
        // Waits for the history fragment's own first load to finish before the failing search.
        idleUntil(() -> !history.getDialog().isShowing());
        Global.DURL = MISSING;
        home.findViewById(R.id.search).performClick();
        loaderClosesWithTheServerError(history);
    }

    /** A from-date after the to-date is refused, in both month forms, and the search then sends no range. */
    @Test
    public void historyRefusesFromAfterTo() {
        HomeActivity home = drawer(2);
        rows(home, 3);
        // Months here are 0-based. The first pair asks for 5 Nov after 1 Oct (months 11 and 10,
        // two digits). The second pair asks for 10 Jun after 2 May (months 06 and 05, one digit
        // padded with a zero).
        int[][] ranges = {{2024, 10, 5, 2024, 9, 1}, {2024, 5, 10, 2024, 4, 2}};
        AlertDialog refusal = null;
        for (int[] r : ranges) {
            pickDate(home, R.id.fromTimeStamp, r[0], r[1], r[2]);
            pickDate(home, R.id.toTimeStamp, r[3], r[4], r[5]);
            refusal = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("The from date must not be after the to date", shadowOf(refusal).getMessage().toString());
            // After a refusal, both fields go back to the placeholder.
            assertEquals("DD/MM/YY", text(home, R.id.fromTimeStamp));
            assertEquals("DD/MM/YY", text(home, R.id.toTimeStamp));
            refusal.dismiss();
        }
        DeliveryHistory history = (DeliveryHistory) home.getSupportFragmentManager().findFragmentByTag("DeliveryHistory");
        home.findViewById(R.id.search).performClick();
        idleUntil(() -> !history.getDialog().isShowing());
        // Checks that the search raised no new alert. It then returns all 3 rows, so no date range
        // was sent.
        assertSame(refusal, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(3, rows(home, 3).getAdapter().getItemCount());
    }

    /**
     * Copies a server order into the string map the adapter reads, then sets a chosen status.
     */
    private static HashMap<String, String> order(String id, int status) {
        JSONObject o = new JSONObject(StubServer.order(id));
        HashMap<String, String> map = new HashMap<>();
        for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
            String k = keys.next();
            map.put(k, o.optString(k));
        }
        map.put("orderStatus", String.valueOf(status));
        return map;
    }

    /** CurrentDeliveriesAdapter's label per status; 1-5 resume on the map, 6 and above open OrderDetail. */
    @Test
    public void adapterLabelsAndSplitsByStatus() {
        HomeActivity home = drawer(0);
        String[] labels = {"Placed", "Accepted by admin", "Accepted", "Picked up", "Reached drop", "Delivered",
            "Cancelled by admin", "Cancelled by customer", "9"};
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        // Statuses 1 to 9, all on order 1002. Status 9 has no label, so its raw number is shown.
        for (int s = 1; s <= labels.length; s++) {
            list.add(order("1002", s));
        }
        CurrentDeliveriesAdapter adapter = new CurrentDeliveriesAdapter(home, list);
        ViewGroup parent = home.findViewById(R.id.content_frame);
        MyViewHolder[] holders = new MyViewHolder[labels.length];
        for (int i = 0; i < labels.length; i++) {
            // Creates and binds the holders directly, with no RecyclerView. The content frame
            // serves only as the parent for inflation.
            holders[i] = adapter.createViewHolder(parent, 0);
            adapter.bindViewHolder(holders[i], i);
            assertEquals("Status : " + labels[i], holders[i].status.getText().toString());
        }
        // holders[5] has status 6, Delivered, which opens OrderDetail.
        holders[5].crd.performClick();
        assertEquals(OrderDetail.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // holders[4] has status 5, Reached drop, which stays on the map and shows the payment
        // panel with the order's amount.
        holders[4].crd.performClick();
        assertEquals("£ 9.00", text(mapPanel(home, R.id.pay_lay), R.id.pay_amount));
        assertNull(shadowOf(home).getNextStartedActivity());
        drainAsync();
    }
}
