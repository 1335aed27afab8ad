/*
 * Builds a read-only order screen entirely from the launching Intent's string extras; nothing is
 * fetched. onCreate styles the toolbar, then fills each labelled TextView through show(), which
 * pairs one language label with one extra. It then turns the "charges" extra into "label#currency
 * amount" strings. AlertAdapter makes one row per string, and those rows are added to the charges
 * LinearLayout one by one.
 */
package android.deliveryboy.com.activity;

import android.deliveryboy.com.R;
import android.deliveryboy.com.adapters.AlertAdapter;
import android.deliveryboy.com.utils.Global;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows an order from the extras put by HomeMapFragment.orderDetail and CurrentDeliveriesAdapter.
 * The other charges ("charges", a JSON array of {label, amount}) are rows made by AlertAdapter.
 */
public class OrderDetail extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_detail);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Global.darker(Global.ToolbarBGColor, 0.7f));
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Global.ToolbarBGColor);
        TextView toolbarTv = (TextView) toolbar.findViewById(R.id.toolbar_tv);
        toolbarTv.setText(Global.ddOrderDetail);
        toolbarTv.setTextColor(Global.ToolbartextColor);
        ImageView backNavigation = (ImageView) toolbar.findViewById(R.id.actionBarImage);
        Glide.with(OrderDetail.this).load(Global.ToolbarBackNavIcon).into(backNavigation);
        backNavigation.setOnClickListener(v -> finish());

        // Each call takes a view id, a language key and an extra name; a missing extra leaves the
        // row reading "label : ".
        show(R.id.booking_id, "Dd_Booking_Id", "booking_id");
        show(R.id.booking_date, "Dd_Booking_Date", "booking_date");
        show(R.id.pickup_loc, "Dd_Pickup_Location", "pickup_loc");
        show(R.id.drop_loc, "Dd_Drop_Location", "drop_loc");
        show(R.id.ept, "Dd_ETP", "ept");
        show(R.id.edt, "Dd_ETA", "edt");
        // This row reads the extra distanceTravelToDeliveryBoy, not one named "distance".
        show(R.id.distance, "Dd_Distance", "distanceTravelToDeliveryBoy");
        show(R.id.sender, "Dd_Sender_Name", "senderName");
        show(R.id.product_name, "Dd_Item", "product_name");
        show(R.id.pay_type, "confirm_ecompayment_method_mcom", "pay_type");
        show(R.id.pay_sta, "Dd_Payment_Status", "pay_sta");
        show(R.id.sub_tot, "Dd_Sub_Total", "sub_tot");
        show(R.id.discount, "Dd_Discount", "discount");
        show(R.id.coupon, "Dd_Coupon", "coupon");
        show(R.id.gt, "Dd_Total_Charges", "gt");

        ArrayList<String> list = new ArrayList<>();
        try {
            // A missing or malformed "charges" extra throws here or inside the loop; the catch
            // keeps whatever rows were parsed so far, possibly none.
            JSONArray charges = new JSONArray(getIntent().getStringExtra("charges"));
            // A missing currencySymbol concatenates as "null"; with "$", a charge {label "Tip",
            // amount "2"} becomes "Tip#$ 2".
            String currency = getIntent().getStringExtra("currencySymbol");
            for (int k = 0; k < charges.length(); k++) {
                JSONObject charge = charges.getJSONObject(k);
                list.add(charge.optString("label") + "#" + currency + " " + charge.optString("amount"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The adapter serves only as a row factory: each getView with a null convertView and
        // chargesLay as parent gives a view that is added to the LinearLayout directly.
        AlertAdapter adapter = new AlertAdapter(this, R.layout._alert_item, list);
        LinearLayout chargesLay = (LinearLayout) findViewById(R.id.charges);
        for (int k = 0; k < adapter.getCount(); k++) {
            chargesLay.addView(adapter.getView(k, null, chargesLay));
        }
    }

    /**
     * Sets "label : value", the label from the page's language settings, the value from an extra.
     */
    private void show(int id, String labelKey, String extra) {
        // getStringExtra returns null for a missing extra, which the next line turns into "" so
        // the text never reads "null".
        String value = getIntent().getStringExtra(extra);
        ((TextView) findViewById(id)).setText(Global.pageLanguageSetting.optString(labelKey) + " : " + (value == null ? "" : value));
    }
}
