/*
 * Lists delivery orders, each one a map of strings in which several values are themselves JSON
 * text. Binding a row fills the card and builds an Intent whose target depends on the numeric
 * orderStatus: codes below 6 go to HomeActivity with coordinates, the rest go to OrderDetail with
 * addresses. Tapping the card copies order data into static fields of Global and HomeMapFragment.
 * For an order still in progress it swaps in a new HomeMapFragment and opens the panel for its
 * status after a short delay. For a finished order it starts the prepared Intent. The tap path
 * casts the activity to FragmentActivity.
 */
package android.deliveryboy.com.adapters;

import android.app.Activity;
import android.content.Intent;
import android.deliveryboy.com.R;
import android.deliveryboy.com.activity.HomeActivity;
import android.deliveryboy.com.activity.OrderDetail;
import android.deliveryboy.com.fragments.HomeMapFragment;
import android.deliveryboy.com.utils.Global;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrentDeliveriesAdapter extends RecyclerView.Adapter<CurrentDeliveriesAdapter.MyViewHolder> {

    /**
     * Serves as the Intent context and, when an active order is tapped, as the FragmentActivity
     * whose fragment manager is used.
     */
    private Activity mContext;

    /**
     * Each map needs at least orderId, orderStatus, addedon, paymentStatus, paymentDetail,
     * pickupFromDetail, dropToDetail, priceDetail, shippingType and vehicleInfo; most of these
     * hold JSON strings.
     */
    private ArrayList<HashMap<String, String>> list;

    /**
     * A field, not a local, and overwritten on every bind with the raw code and then its label.
     * The click handlers read the code from the row's map instead.
     */
    String order_status = "";

    /**
     * Holds the caller's list by reference, so getItemCount reports its current size.
     */
    public CurrentDeliveriesAdapter(Activity context, ArrayList<HashMap<String, String>> list) {

        this.mContext = context;
        this.list = list;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView date, order_id, status, pickup, delivery, amount, pay_type;
        public CardView crd;

        public MyViewHolder(View view) {
            super(view);

            date = (TextView) view.findViewById(R.id.date);
            order_id = (TextView) view.findViewById(R.id.order_id);
            status = (TextView) view.findViewById(R.id.status);
            pickup = (TextView) view.findViewById(R.id.pickup);
            delivery = (TextView) view.findViewById(R.id.delivery);
            amount = (TextView) view.findViewById(R.id.amount);
            pay_type = (TextView) view.findViewById(R.id.pay_type);
            crd = (CardView) view.findViewById(R.id.crd);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated against the parent for layout params but not attached, because
        // RecyclerView attaches it itself.
        View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.current_deliveries_items, parent, false);

        return new MyViewHolder(viewItem);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The click listener captures this map, so a tap acts on the order that was bound to the
        // row.
        HashMap<String, String> map = list.get(position);

        holder.date.setText(map.get("addedon"));
        holder.order_id.setText(Global.pageLanguageSetting.optString("order_id_food") + " : " + map.get("orderId"));
        // A missing or non-numeric code makes parseInt throw here, outside any try block. For
        // example, "3" is below 6, so the row targets HomeActivity.
        order_status = map.get("orderStatus");
        final Intent in;
        if (Integer.parseInt(order_status)<6) { // if Order is not completed
            in = new Intent(mContext, HomeActivity.class);
            in.putExtra("orderStatus", order_status);
            // Just binding any in-progress row sets this static flag, before the user taps
            // anything.
            HomeMapFragment.orderOnProcess = true;
            try {
                // Latitude and longitude are joined by "###", so 12.5 and 77.6 become
                // "12.5###77.6". A parse failure leaves the remaining extras unset.
                in.putExtra("pickup_loc", new JSONObject(map.get("pickupFromDetail")).optString("latitude") + "###"
                        + new JSONObject(map.get("pickupFromDetail")).optString("longitude"));
                in.putExtra("drop_loc", new JSONObject(map.get("dropToDetail")).optString("latitude") + "###"
                        + new JSONObject(map.get("dropToDetail")).optString("longitude"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            in = new Intent(mContext, OrderDetail.class);
            try
            {
                // OrderDetail receives plain address text under the same extra keys that
                // HomeActivity gets coordinates in.
                in.putExtra("pickup_loc", new JSONObject(map.get("pickupFromDetail")).optString("pickupAddress"));
                in.putExtra("drop_loc", new JSONObject(map.get("dropToDetail")).optString("dropAddress"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The index matches the status code, and slot 0 is a filler. A missing language key gives
        // an empty label.
        final String[] orderStatus = new String[]{"0", Global.pageLanguageSetting.optString("DD_ORDER_IS_PLACED"),
                Global.pageLanguageSetting.optString("DD_ORDER_IS_ACCEPTED_BY_ADMIN"),
                Global.pageLanguageSetting.optString("DD_ORDER_IS_ACCEPTED_BY_DELIVERY_BOY"),
                Global.pageLanguageSetting.optString("DD_ORDER_IS_PICKED_UP"),
                Global.pageLanguageSetting.optString("DD_ORDER_IS_SHIPPED"),
                Global.pageLanguageSetting.optString("delivered"),
                Global.pageLanguageSetting.optString("DD_ORDER_IS_CANCELED_BY_ADMIN"),
                Global.pageLanguageSetting.optString("DD_ORDER_IS_CANCELLED_BY_APP_USER")};

        // Final so that the click listener can capture it.
        final String payment_pending = Global.pageLanguageSetting.optString("pending");

        // Codes 1 to 8 become labels, so "6" shows the delivered text. Any other code stays as the
        // raw digits, so "0" shows "Status : 0".
        if (order_status.equals("1")) {
            order_status = orderStatus[1];
        }
        if (order_status.equals("2")) {
            order_status = orderStatus[2];
        }
        if (order_status.equals("3")) {
            order_status = orderStatus[3];
        }
        if (order_status.equals("4")) {
            order_status = orderStatus[4];
        }
        if (order_status.equals("5")) {
            order_status = orderStatus[5];
        }
        if (order_status.equals("6")) {
            order_status = orderStatus[6];
        }
        if (order_status.equals("7")) {
            order_status = orderStatus[7];
        }
        if (order_status.equals("8")) {
            order_status = orderStatus[8];
        }

        holder.status.setText("Status : " + order_status);
        try {
            // An empty paymentDetail string means no payment has been made yet, and the pending
            // label is shown instead.
            if (map.get("paymentDetail").length() > 0) {
                holder.pay_type.setText(new JSONObject(map.get("paymentDetail")).optString("paymentLabel"));
            } else {
                holder.pay_type.setText(payment_pending);
            }
            holder.pickup.setText(new JSONObject(map.get("pickupFromDetail")).optString("address").trim());
            holder.delivery.setText(new JSONObject(map.get("dropToDetail")).optString("address").trim());
            // The currency symbol and the amount are joined by a space, so "$" and "120" give "$
            // 120".
            holder.amount.setText(new JSONObject(map.get("priceDetail")).optString("currencySymbol") + " " +
                    new JSONObject(map.get("priceDetail")).optString("finalAmountToPay"));

            // A new listener replaces the row's previous one on every bind.
            holder.crd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // Static assignments made before any later exception keep their values
                        // even when the rest of the handler is skipped.
                        Global.pubnubChannel = list.get(position).get("pubnubChannel");

                        // This is the same Intent built at bind time, so repeated taps overwrite
                        // the same keys on it.
                        in.putExtra("fromNotification", "0");
                        in.putExtra("booking_id", map.get("orderId"));
                        in.putExtra("price", new JSONObject(map.get("priceDetail")).optString("currencySymbol") + " "
                                + new JSONObject(map.get("priceDetail")).optString("finalAmountToPay"));

                        // When the pickup time is "0", the raw "0" values are passed as ept and
                        // edt. Otherwise both go through Global.calculateTime.
                        if (new JSONObject(map.get("pickupFromDetail")).optString("timeInSec").equals("0")) // when item will be delivered immediate
                        {
                            Global.notification_dropLocation = new JSONObject(map.get("dropToDetail")).optString("latitude") + "###"
                                    + new JSONObject(map.get("dropToDetail")).optString("longitude");
                            in.putExtra("ept", new JSONObject(map.get("pickupFromDetail")).optString("timeInSec"));  // when to go pickuplocation
                            in.putExtra("edt", new JSONObject(map.get("dropToDetail")).optString("timeInSec")); // when to deliver

                        } else {
                            in.putExtra("ept", Global.calculateTime(new JSONObject(map.get("pickupFromDetail")).optString("timeInSec")));
                            in.putExtra("edt", Global.calculateTime(new JSONObject(map.get("dropToDetail")).optString("timeInSec")));
                        }

                        // Reads the date back from the card, which shows addedon.
                        in.putExtra("booking_date", holder.date.getText().toString());
                        in.putExtra("distanceTravelToDeliveryBoy", map.get("distanceTravelToDeliveryBoy"));  // distance
                        in.putExtra("senderName", new JSONObject(map.get("pickupFromDetail")).optString("senderName"));
                        // The inner try keeps a dropToDetail parse failure from skipping the rest
                        // of the extras.
                        try {
                            Global.recieverName = new JSONObject(map.get("dropToDetail")).optString("recieverName");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (map.get("paymentDetail").length() > 0) {
                            in.putExtra("pay_type", new JSONObject(map.get("paymentDetail")).optString("paymentLabel"));
                        } else {
                            in.putExtra("pay_type", payment_pending);
                        }
                        // Any value other than "completed" is shown as pending.
                        if (map.get("paymentStatus").equals("completed")) {
                            in.putExtra("pay_sta", Global.pageLanguageSetting.optString("completed"));
                        } else {
                            in.putExtra("pay_sta", Global.pageLanguageSetting.optString("pending"));
                        }
                        in.putExtra("items", "1");
                        // details is a JSON string nested inside priceDetail, so it is parsed a
                        // second time to reach discount and coupon.
                        in.putExtra("discount", new JSONObject(map.get("priceDetail")).optString("currencySymbol") + " "
                                + new JSONObject(new JSONObject(map.get("priceDetail")).optString("details")).optString("discount"));
                        in.putExtra("coupon", new JSONObject(map.get("priceDetail")).optString("currencySymbol") + " "
                                + new JSONObject(new JSONObject(map.get("priceDetail")).optString("details")).optString("coupon"));
                        in.putExtra("sub_tot", new JSONObject(map.get("priceDetail")).optString("currencySymbol") + " "
                                + new JSONObject(map.get("priceDetail")).optString("actualPrice"));
                        in.putExtra("gt", new JSONObject(map.get("priceDetail")).optString("currencySymbol") + " "
                                + new JSONObject(map.get("priceDetail")).optString("finalAmountToPay"));
                        // otherChanges must parse as a JSON array. If it does not, the outer catch
                        // ends the tap before any navigation.
                        in.putExtra("charges", new JSONArray(new JSONObject(new JSONObject(map.get("priceDetail")).optString("details")).optString("otherChanges")).toString());
                        in.putExtra("currencySymbol", new JSONObject(map.get("priceDetail")).optString("currencySymbol"));
                        String weight = "";
                        try {
                            // Brackets and quotes are stripped from the array text, so
                            // ["2kg","box"] becomes ": 2kg,box : ". Any failure leaves the weight
                            // empty.
                            weight = ": " + new JSONObject(map.get("shippingType")).getJSONArray("content").toString().replace("[", "").replace("]", "").replace("\"", "") + " : ";
                        } catch (Exception e) {
                            weight = "";
                        }

                        try {
                            Global.notificationPaymentMethod = new JSONObject(map.get("paymentDetail")).optString("paymentMethod");
                        } catch (Exception e) {
                            Global.notificationPaymentMethod = "";
                        }

                        try {
                            // getString throws on a missing key, unlike optString, so the catch
                            // falls back to an empty string.
                            Global.recieverMobileNumber = new JSONObject(map.get("dropToDetail")).getString("recieverMobileNo");
                        } catch (Exception e) {
                            Global.recieverMobileNumber = "";
                        }

                        try {
                            Global.senderMobileNumber = new JSONObject(map.get("pickupFromDetail")).optString("senderMobileNo");
                        } catch (Exception e) {
                            Global.senderMobileNumber = "";
                        }

                        // For example, type "Parcel", the weight above and declaredValue "500"
                        // give "Parcel: 2kg,box : 500".
                        in.putExtra("product_name", new JSONObject(map.get("shippingType")).optString("type") + weight + new JSONObject(map.get("shippingType")).optString("declaredValue"));

                        // The code is read again from the map instead of the order_status field,
                        // which by now holds a label.
                        if (Integer.parseInt(map.get("orderStatus"))<6) { // if Order is not completed

                            // In this branch the Intent is never started, so the order is handed
                            // over through these static fields.
                            Global.notification_price = new JSONObject(map.get("priceDetail")).optString("currencySymbol") + " "
                                    + new JSONObject(map.get("priceDetail")).optString("finalAmountToPay");
                            Global.notification_pickupLocation = new JSONObject(map.get("pickupFromDetail")).optString("address").trim();
                            Global.notification_dropLocation = new JSONObject(map.get("dropToDetail")).optString("address").trim();
                            Global.notification_orderId = map.get("orderId");
                            Global.distanceToTravel = map.get("distanceTravelToDeliveryBoy");
                            Global.orderStatus = map.get("orderStatus");
                            Global.senderName = new JSONObject(map.get("pickupFromDetail")).optString("senderName");

                            Global.vehicle_type = new JSONObject(map.get("vehicleInfo")).optString("name");

                            // For an immediate order both expected times are cleared, and the
                            // addresses set just above are replaced with "lat###lng" strings.
                            if (new JSONObject(map.get("pickupFromDetail")).optString("timeInSec").equals("0")) {
                                HomeMapFragment.expectedTimeToPickOrder = "";
                                HomeMapFragment.expectedTimeToShippedOrder = "";
                                // when item will be delivered immediate
                                Global.notification_dropLocation = new JSONObject(map.get("dropToDetail")).optString("latitude") + "###"
                                        + new JSONObject(map.get("dropToDetail")).optString("longitude");
                                Global.notification_pickupLocation = new JSONObject(map.get("pickupFromDetail")).optString("latitude") + "###"
                                        + new JSONObject(map.get("pickupFromDetail")).optString("longitude");

                            } else {
                                HomeMapFragment.expectedTimeToPickOrder = Global.calculateTime(new JSONObject(map.get("pickupFromDetail")).optString("timeInSec"));
                                HomeMapFragment.expectedTimeToShippedOrder = Global.calculateTime(new JSONObject(map.get("dropToDetail")).optString("timeInSec"));
                            }

                            if (map.get("paymentDetail").length() > 0) {
                                Global.notificationPaymentLabel = new JSONObject(map.get("paymentDetail")).optString("paymentLabel");
                            } else {
                                Global.notificationPaymentLabel = payment_pending;
                            }

                            // Set only for codes other than 2 and 5, such as 1, 3 or 4. It is
                            // never reset to false here.
                            if (!map.get("orderStatus").equals("5") && !map.get("orderStatus").equals("2")) {
                                Global.isFromCurr = true;
                            }

                            // Each tap creates a new fragment that replaces whatever is in
                            // content_frame under the same tag.
                            final HomeMapFragment mapfragment = new HomeMapFragment();
                            FragmentTransaction transaction = ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.content_frame, mapfragment, "HomeMapFragment");
                            transaction.commit();
                            // commit runs asynchronously, so the fragment's methods are called
                            // only after a 100 ms delay on the main thread's Looper. Codes 1 and 2
                            // go to firstNotificationData, 3 to iamonthewayLay, 4 to
                            // iamonthewaytodropLay, and 5 to paymentLayout. Any other code calls
                            // nothing.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (map.get("orderStatus").equals("1") || map.get("orderStatus").equals("2"))
                                        mapfragment.firstNotificationData();
                                    else if (map.get("orderStatus").equals("3"))
                                    {
                                        mapfragment.iamonthewayLay();
                                    }
                                    else if (map.get("orderStatus").equals("4"))
                                    {
                                        mapfragment.iamonthewaytodropLay();
                                    }
                                    else if (map.get("orderStatus").equals("5"))
                                    {
                                        mapfragment.paymentLayout();
                                    }
                                }
                            }, 100);
                        } else {
                            // Finished orders, with codes 6 and up, open OrderDetail with every
                            // extra gathered above.
                            mContext.startActivity(in);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            // Card fields set before the failing parse keep their text, and the rest keep whatever
            // the recycled row showed.
            e.printStackTrace();
            // A recycled row must not keep the listener of the order it showed before.
            holder.crd.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        // Reads the shared list's size at call time, so changes to it appear once the adapter is
        // notified.
        return list.size();
    }
}
