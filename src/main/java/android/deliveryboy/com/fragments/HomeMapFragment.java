/*
 * Drives a courier's map screen through one delivery. An incoming order is shown for acceptance,
 * then the screen steps through pickup, drop, payment and delivery; each step posts a method name
 * to Global.DURL and advances when the reply's status is "1". orderStatus is set to "3" after
 * acceptance and "4" after pickup, and it chooses which panel and route the click and location
 * callbacks use. GPS updates from LocationManager are published to a PubNub channel and redraw the
 * route. Directions API travel times fill ept, edt and the static "text#seconds" fields that later
 * requests read, while one static loader brackets each network step.
 */
package android.deliveryboy.com.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.deliveryboy.com.R;
import android.deliveryboy.com.activity.OrderDetail;
import android.deliveryboy.com.utils.ApiCallback;
import android.deliveryboy.com.utils.DProgressDialog;
import android.deliveryboy.com.utils.GMapV2Direction;
import android.deliveryboy.com.utils.Global;
import android.deliveryboy.com.utils.GoogleSettingsApi;
import android.deliveryboy.com.utils.InternetConnection;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.androidquery.AQuery;
import com.github.angads25.toggle.interfaces.OnToggledListener;
import com.github.angads25.toggle.model.ToggleableView;
import com.github.angads25.toggle.widget.LabeledSwitch;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.PNCallback;
import com.pubnub.api.models.consumer.PNPublishResult;
import com.pubnub.api.models.consumer.PNStatus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.deliveryboy.com.utils.Global.*;

/**
 * The fragment is its own GoogleApiClient connection and failure listener and its own
 * android.location LocationListener, so onConnected, onConnectionSuspended and onLocationChanged
 * all work on this fragment's views and the static map.
 */
public class HomeMapFragment extends Fragment implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks, LocationListener {

    private View view;
    /**
     * Static, so every instance shares it and other classes can read it. It is stored here in the
     * map-ready callback once a location permission is held, and each order step clears it or
     * redraws it.
     */
    public static GoogleMap googleMap;
    private Toolbar toolbar;
    /**
     * Root-level fields of the accept form. ept and edt hold the pickup and drop travel-time text
     * that getTime writes; orderDetail and the distance labels read it.
     */
    private EditText ept, edt, pickup_loc, drop_loc, booking_id, price;
    private ImageView navigationImage,imageClose;
    String eptDis = "";
    /**
     * Panels swapped as the order advances: available_rl is the idle view, accept_rl the
     * accept/decline prompt, iAmOnTheWay the pickup leg, iAmOnTheWayToDrop the drop leg and
     * pay_lay the payment step. rl_map_lay holds the map, and its margins switch between leaving
     * room for a panel and filling the screen.
     */
    private RelativeLayout available_rl, accept_rl, rl_map_lay, iAmOnTheWay, iAmOnTheWayToDrop, pay_lay;
    private AQuery aQuery;
    private Button accept, decline;
    private SupportMapFragment mSupportMapFragment;
    /**
     * Private and static; createLocationRequest builds it, and in this class it feeds only the
     * location-settings check in onConnected.
     */
    private static LocationRequest mLocationRequest;
    /**
     * A single static loader shared by all steps. Many paths show it, and a later callback
     * (getTime, a request callback, a route draw or onResume) dismisses it.
     */
    public static Dialog dialog;
    /**
     * Localized texts for the availability switch, read once per view from pageLanguageSetting.
     */
    private String available = "", unavailable = "", youare_offline_foodcourt = "";
    /**
     * Holds "text#seconds" as getTimeAsync returns it, e.g. "12 mins#720", or "" when the lookup
     * failed. The accept and picked-up requests split it on "#".
     */
    public static String expectedTimeToPickOrder = "";
    /**
     * Fallback text shown in ept when no pickup time was found; it is filled from the localized
     * Not_Available string in onCreateView.
     */
    private static String expectedTimeToPickOrder_d = "";
    public static String expectedTimeToShippedOrder = "";
    /**
     * Same fallback as the pickup one, but shown in edt when the pickup-to-drop lookup returns
     * nothing.
     */
    private static String expectedTimeToShippedOrder_d = "";
    /**
     * The call buttons set this before launching the dialer, so that onResume closes the loader
     * once on return.
     */
    private boolean userCalled = false;
    /**
     * PubNub channel that publishData sends location updates to. initPubNub replaces it, the
     * accept response sets it and the shipped step empties it.
     */
    private String channelName = "demand";
    private PubNub pubnub;
    /**
     * Field initializers run before the fragment is attached, so this holds whatever getActivity
     * returns at construction; onCreateView and firstNotificationData reassign it.
     */
    private Activity activity = getActivity();
    /**
     * True while an order is on screen: firstNotificationData and paymentLayout set it, and
     * onCreateView, decline and a confirmed delivery clear it.
     */
    public static Boolean orderOnProcess = false;
    /**
     * Set once any route has been drawn; startLocationUpdates then only recenters the camera
     * instead of adding a marker with a tilted view.
     */
    public static boolean isDrawPolyline = false;
    /**
     * Distance and time label on the accept panel; the two leg panels fill their own dis_time
     * views.
     */
    private TextView firstDisTime;
    CheckBox cb_pay_status;
    /**
     * First four characters of distanceToTravel, used in the distance/time labels.
     */
    String km = "";

    Boolean isMaptouched = false;

    /**
     * Inflates the layout, starts PubNub, applies localized labels and the availability switch,
     * and defers the map and API-client setup by one second on the UI thread.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.home_fragment, container, false);

        // initPubNub reads the device id through getContext, which works here because the fragment
        // is attached while its view is created.
        initPubNub();

        // Each new view starts with no order in progress; firstNotificationData sets the flag
        // again when an order arrives.
        orderOnProcess = false;
        // Replaces the value captured at construction; everything below uses this reference.
        activity = getActivity();

        toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        try {
            ((TextView) toolbar.findViewById(R.id.toolbar_tv)).setText(pageLanguageSetting.optString("dhome"));
            ((TextView) toolbar.findViewById(R.id.toolbar_tv)).setTextColor(ToolbartextColor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Clears every menu item from the activity toolbar so this screen shows none.
        toolbar.getMenu().clear();

        try {
            expectedTimeToPickOrder_d = pageLanguageSetting.optString("Not_Available");
            expectedTimeToShippedOrder_d = pageLanguageSetting.optString("Not_Available");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // One loader is created per view and stored in the static field, replacing any earlier
        // one.
        dialog = DProgressDialog.progressDialog(activity, loaderMsg);

        // 100 ms later the loader is shown if the global isFromCurr flag is set. Clearing the flag
        // keeps later view creations from showing it again.
        new Handler().postDelayed(new Runnable
        () {
            @Override
            public void run() {
                if (isFromCurr) {
                    dialog.show();
                    isFromCurr = false;
                }

            }
        }, 100);

        try {
            available = pageLanguageSetting.optString("available");
            unavailable = pageLanguageSetting.optString("unavailable");
            youare_offline_foodcourt = pageLanguageSetting.optString("youare_offline_foodcourt");

        } catch (Exception e) {
            e.printStackTrace();
        }

        aQuery = new AQuery(activity, view);

        // The worker thread only hops back to the UI thread, where the map setup is posted for one
        // second later, so all of that setup runs on the main thread.
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {

                getActivity().runOnUiThread(new Runnable() {
                    public void run() {

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                // Without a connection an alert is shown whose OK button finishes
                                // the host activity, and neither the map nor the API client is
                                // created.
                                if (!InternetConnection.isInternetOn(activity)) {

                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                                            activity);
                                    alertDialog.setTitle(appName);
                                    alertDialog
                                            .setMessage(serverError);
                                    alertDialog.setPositiveButton(OK,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {

                                                    activity
                                                            .finish();

                                                }
                                            });
                                    alertDialog.show();
                                } else {
                                    try {
                                        // buildGoogleApiClient connects the client right away;
                                        // onStart's runnable, posted with a two-second delay,
                                        // later uses the same client.
                                        new GoogleSettingsApi(activity);
                                        buildGoogleApiClient();

                                        // The map fragment is looked up among child fragments. If
                                        // none is found, a new one is put into R.id.mapwhere
                                        // through the activity's fragment manager.
                                        mSupportMapFragment = (SupportMapFragment) getChildFragmentManager()
                                                .findFragmentById(R.id.mapwhere);
                                        if (mSupportMapFragment == null) {
                                            FragmentTransaction fragmentTransaction = getActivity()
                                                    .getSupportFragmentManager().beginTransaction();
                                            mSupportMapFragment = SupportMapFragment
                                                    .newInstance();

                                            fragmentTransaction.replace(R.id.mapwhere,
                                                    mSupportMapFragment).commit();
                                        }

                                        // Play services availability is checked only while no map
                                        // has been stored yet.
                                        if (googleMap == null) {
                                            int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);

                                            if (status != ConnectionResult.SUCCESS) {
                                                GooglePlayServicesUtil.getErrorDialog(status, activity, 0);

                                            }

                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }

                                        // If the map fragment could not be obtained, the exception
                                        // above was printed and no map callback is registered.
                                        if (mSupportMapFragment != null) {
                                            mSupportMapFragment.getMapAsync(new OnMapReadyCallback() {

                                                @Override
                                                public void onMapReady(GoogleMap googleMaps) {
                                                    if (googleMaps != null) {
                                                        // Without either location permission the callback
                                                        // returns before storing the map, so googleMap keeps
                                                        // whatever value it had.
                                                        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                                            return;
                                                        }
                                                        // The map is stored before the my-location layer is
                                                        // enabled, which the permission check above allows.
                                                        googleMap = googleMaps;
                                                        googleMap.setMyLocationEnabled(true);
                                                        googleMap.getUiSettings().setZoomControlsEnabled(true);
                                                        googleMap.getUiSettings().setMapToolbarEnabled(true);
                                                        googleMap.getUiSettings().setCompassEnabled(true);
                                                        googleMap.getUiSettings()
                                                                .setScrollGesturesEnabled(true);
                                                        googleMap.setBuildingsEnabled(true);
                                                    }

                                                }

                                            });
                                        }
                                    }
                            }


                                }, 1000);

                    }

                });
                return "";
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

            }

        }.execute("");

        ept = (EditText) view.findViewById(R.id.ept);
        edt = (EditText) view.findViewById(R.id.edt);
        pickup_loc = (EditText) view.findViewById(R.id.pickup_loc);
        drop_loc = (EditText) view.findViewById(R.id.drop_loc);
        booking_id = (EditText) view.findViewById(R.id.booking_id);
        price = (EditText) view.findViewById(R.id.price);
        navigationImage = (ImageView) view.findViewById(R.id.navigationImage);
        imageClose = (ImageView) view.findViewById(R.id.imageClose);


        ((TextInputLayout) view.findViewById(R.id.ept_t)).setHint(pageLanguageSetting.optString("Dd_ETP"));
        ((TextInputLayout) view.findViewById(R.id.edt_t)).setHint(pageLanguageSetting.optString("Dd_ETA"));
        ((TextInputLayout) view.findViewById(R.id.pickup_loc_t)).setHint(pageLanguageSetting.optString("Dd_Pickup_Location"));
        ((TextInputLayout) view.findViewById(R.id.drop_loc_t)).setHint(pageLanguageSetting.optString("Dd_Drop_Location"));
        ((TextInputLayout) view.findViewById(R.id.booking_id_t)).setHint(pageLanguageSetting.optString("Dd_Booking_Id"));
        ((TextInputLayout) view.findViewById(R.id.price_t)).setHint(pageLanguageSetting.optString("Dd_Price"));

        // The switch mirrors loginResponseMap's availibityStatus. "0" shows it off with the
        // offline notice; any other value shows it on.
        final LabeledSwitch ls = view.findViewById(R.id.switch1);

        aQuery.id(R.id.available).text(available);
        aQuery.id(R.id.offline).visibility(View.GONE);
        ls.setColorDisabled(secondBtnBgColor);
        ls.setColorOn(firstBtnBgColor);

        if (loginResponseMap.get("availibityStatus").equals("0")) {
            ls.setOn(false);
            aQuery.id(R.id.available).text(unavailable);
            aQuery.id(R.id.offline).text(youare_offline_foodcourt);
            aQuery.id(R.id.offline).visibility(View.VISIBLE);
        } else {
            ls.setOn(true);
            aQuery.id(R.id.available).text(available);
            aQuery.id(R.id.offline).visibility(View.GONE);

        }

        // Each toggle sends the new availability, along with the current loginLogoutStatus,
        // through Global.updateLocation and writes it back to loginResponseMap, so the next
        // onCreateView restores the same state.
        ls.setOnToggledListener(new OnToggledListener() {
            @Override
            public void onSwitched(ToggleableView toggleableView, boolean isOn) {
                if (isOn) {
                    aQuery.id(R.id.available).text(available);
                    aQuery.id(R.id.offline).visibility(View.GONE);
                    Global.updateLocation("1", loginResponseMap.get("loginLogoutStatus"),getActivity());
                    loginResponseMap.put("availibityStatus", "1");

                } else {
                    aQuery.id(R.id.available).text(unavailable);
                    aQuery.id(R.id.offline).text(youare_offline_foodcourt);
                    aQuery.id(R.id.offline).visibility(View.VISIBLE);
                    Global.updateLocation("0", loginResponseMap.get("loginLogoutStatus"),getActivity());
                    loginResponseMap.put("availibityStatus", "0");

                }
            }

        });

        // Undoes navigationImage. For pickup ("3") or drop ("4") the collapsed panel expands again
        // and its action button goes to a runnable posted 800 ms later. The map then returns to a
        // 400 px top margin and a 100 px bottom margin.
        imageClose.setOnClickListener(view1 -> {

            Button pickupBtn =  iAmOnTheWay.findViewById(R.id.iamontheway_pickup);
            Button completedBtn =  iAmOnTheWayToDrop.findViewById(R.id.completed);

            if (orderStatus.equalsIgnoreCase("3")) {
                expand(iAmOnTheWay);
                new Handler().postDelayed(new HomeMapFragmentShowPickup(pickupBtn), 800);

            } else if (orderStatus.equalsIgnoreCase("4")) {
                expand(iAmOnTheWayToDrop);
                new Handler().postDelayed(new HomeMapFragmentShowCompleted(completedBtn), 800);

            }

            imageClose.setVisibility(View.GONE);
            navigationImage.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                    rl_map_lay.getLayoutParams();
            params.setMargins(0, 400, 0, 100);
            rl_map_lay.setLayoutParams(params);
        });

        // Full-screen navigation mode, which needs a connection. It collapses the current leg's
        // panel and hides its button, zeroes the map margins and redraws the route from the
        // courier to the pickup or drop point.
        navigationImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (InternetConnection.isInternetOn(activity)) {

                    Button pickupBtn =  iAmOnTheWay.findViewById(R.id.iamontheway_pickup);
                    Button completedBtn =  iAmOnTheWayToDrop.findViewById(R.id.completed);

                    if (orderStatus.equalsIgnoreCase("3")) {
                        pickupBtn.setVisibility(View.GONE);
                        collapse(iAmOnTheWay);
                    } else if (orderStatus.equalsIgnoreCase("4")) {
                        completedBtn.setVisibility(View.GONE);
                        collapse(iAmOnTheWayToDrop);
                    }

                    imageClose.setVisibility(View.VISIBLE);
                    navigationImage.setVisibility(View.GONE);

                    available_rl.setVisibility(View.GONE);

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                            rl_map_lay.getLayoutParams();
                    params.setMargins(0, 0, 0, 0);
                    rl_map_lay.setLayoutParams(params);

                    // The pickup point is parsed as "lat###lng" first, e.g. "12.97###77.59"
                    // becomes LatLng(12.97, 77.59). Any parse failure, including a missing "###",
                    // falls back to geocoding the text.
                    if (!TextUtils.isEmpty(orderStatus)) {
                        if (orderStatus.equalsIgnoreCase("3")) {

                            if (dialog != null) {
                                if (!dialog.isShowing()) {
                                    dialog.show();
                                }
                            }

                            try {
                                drawPolyLineNew(
                                        new LatLng(Double.parseDouble(userLatitude), Double.parseDouble(userLongitude)),
                                        new LatLng(Double.parseDouble(notification_pickupLocation.split("###")[0]), Double.parseDouble(notification_pickupLocation.split("###")[1])));
                            } catch (Exception e) {
                                drawPolyLineNew(new LatLng(Double.parseDouble(userLatitude), Double.parseDouble(userLongitude)), getLocationFromAddress(notification_pickupLocation));
                            }
                        }
                    }

                    if (!TextUtils.isEmpty(orderStatus)) {
                        if (orderStatus.equalsIgnoreCase("4")) {

                            if (dialog != null) {
                                if (!dialog.isShowing()) {
                                    dialog.show();
                                }
                            }

                            // The drop point uses an explicit "###" check instead of a try. A text
                            // address goes to getLocationFromAddress, which can return null;
                            // drawPolyLineNew then only closes the loader.
                            if (notification_dropLocation.contains("###")) {
                                drawPolyLineNew(new LatLng(Double.parseDouble(userLatitude), Double.parseDouble(userLongitude)), new LatLng(Double.parseDouble(notification_dropLocation.split("###")[0]), Double.parseDouble(notification_dropLocation.split("###")[1])));
                            } else {
                                drawPolyLineNew(new LatLng(Double.parseDouble(userLatitude), Double.parseDouble(userLongitude)), getLocationFromAddress(notification_dropLocation));
                            }

                        }
                    }
                }

                }
        });

        // The panels are looked up here, after the listeners above that use them; those listeners
        // can only fire on clicks after onCreateView has returned.
        available_rl = (RelativeLayout) view.findViewById(R.id.available_rl);

        accept_rl = (RelativeLayout) view.findViewById(R.id.accept_rl);
        rl_map_lay = (RelativeLayout) view.findViewById(R.id.rl_map_lay);
        iAmOnTheWay = (RelativeLayout) view.findViewById(R.id.iamontheway);
        iAmOnTheWayToDrop = (RelativeLayout) view.findViewById(R.id.iamonthewaytodrop);
        pay_lay = (RelativeLayout) view.findViewById(R.id.pay_lay);
        firstDisTime = (TextView) view.findViewById(R.id.dis_time);


        // Initial state: only the idle panel is visible, and the accept, pickup and payment panels
        // stay hidden until the order reaches them.
        firstDisTime.setVisibility(view.GONE);
        iAmOnTheWay.setVisibility(view.GONE);
        available_rl.setVisibility(view.VISIBLE);
        accept_rl.setVisibility(view.GONE);
        pay_lay.setVisibility(view.GONE);

        accept = (Button) view.findViewById(R.id.accept);
        accept.setText(pageLanguageSetting.optString("accept_social_network"));

        accept.setBackgroundColor(firstBtnBgColor);
        accept.setTextColor(secondBtnBgColorTextcolor);

        decline = (Button) view.findViewById(R.id.decline);
        decline.setBackgroundColor(secondBtnBgColor);
        decline.setTextColor(secondBtnBgColorTextcolor);
        decline.setText(pageLanguageSetting.optString("cancel_social_network"));

        // Each leg panel has its own view_order_detail text, and each is wired to orderDetail.
        TextView order = (TextView) iAmOnTheWay.findViewById(R.id.view_order_detail);
        order.setText(String.format("%s ", pageLanguageSetting.optString("Dd_View_Order_Details")));

        order.setOnClickListener(view12 -> orderDetail());
        TextView order_d = (TextView) iAmOnTheWayToDrop.findViewById(R.id.view_order_detail);
        order_d.setText(String.format("%s ", pageLanguageSetting.optString("Dd_View_Order_Details")));
        order_d.setOnClickListener(view12 -> orderDetail());

        // AQuery finds the first view with this id under the root and gives it the same text and
        // click handler.
        aQuery.id(R.id.view_order_detail).getTextView().setText(String.format("%s ", pageLanguageSetting.optString("Dd_View_Order_Details")));

        aQuery.id(R.id.view_order_detail).clicked(view12 -> orderDetail());


return view;
    }

    /**
     * Called after an order notification has filled the notification_* globals. It marks an order
     * in progress and, on the UI thread, shows the accept/decline panel with pickup, drop, booking
     * id and price. Any exception in the block closes the loader.
     */
    public void firstNotificationData() {
        orderOnProcess = true;

        // activity may still be null from construction, so it is refreshed from getActivity; with
        // no host activity nothing is shown.
        if (activity == null) {
            activity = getActivity();
        }
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        dialog.show();

                        accept_rl.setVisibility(View.VISIBLE);
                        available_rl.setVisibility(View.GONE);

                        Global.hideKeyBoard(HomeMapFragment.this.view, getActivity());

                        ImageView call = view.findViewById(R.id.call);
                        call.setVisibility(View.GONE);

                        try {
                            ((TextView) toolbar.findViewById(R.id.toolbar_tv)).setText(pageLanguageSetting.optString("Order_Received"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        pickup_loc.setEnabled(false);
                        drop_loc.setEnabled(false);
                        booking_id.setEnabled(false);
                        price.setEnabled(false);
                        // Coordinates come as "lat###lng". Only when both ends are coordinates are
                        // travel times requested and addresses reverse-geocoded. Otherwise the raw
                        // text is shown as the address.
                        if (notification_dropLocation.contains("###") && notification_pickupLocation.contains("###")) {
                            // The first call times courier to pickup (isPickup true, fills ept)
                            // and the second pickup to drop (fills edt). Each runs as its own
                            // AsyncTask and dismisses the loader when it finishes.
                            getTime(userLatitude + "###" + userLongitude, notification_pickupLocation, true);
                            getTime(notification_pickupLocation, notification_dropLocation, false);
                            pickup_loc.setText(getGeoCoder(notification_pickupLocation.split("###")[0], notification_pickupLocation.split("###")[1]));
                            drop_loc.setText(getGeoCoder(notification_dropLocation.split("###")[0], notification_dropLocation.split("###")[1]));
                        } else {
                            // No travel times are looked up, so nothing else closes the loader.
                            dialog.dismiss();
                            pickup_loc.setText(notification_pickupLocation);
                            drop_loc.setText(notification_dropLocation);
                        }

                        // substring(0, 4) keeps the first four characters, e.g. "3.752 km" becomes
                        // "3.75". A shorter string throws, and the whole string is used instead.
                        try {
                            km = distanceToTravel.substring(0, 4);
                        } catch (Exception e) {
                            km = distanceToTravel;
                        }

                        // After one second, which gives the pickup lookup time to fill ept, the
                        // label shows distance, units and the first six lower-case characters of
                        // ept. With units "km" and ept "12 mins" it reads "3.75 km / 12 min". If
                        // ept is shorter than six characters, the call throws and the label stays
                        // hidden.
                        new Handler().postDelayed(new Runnable
                                () {
                            @Override
                            public void run() {
                                try {
                                    firstDisTime.setText(String.format("%s %s / %s", km.replace("km", "").replace("kms", ""), units, ept.getText().toString().toLowerCase(Locale.getDefault()).substring(0, 6)));
                                    firstDisTime.setVisibility(View.VISIBLE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 1000);

                        booking_id.setText(notification_orderId);

                        price.setText(notification_price);

                        // The accept and decline buttons are wired only here, so they act on the
                        // order currently held in the notification globals.
                        acceptOrder();


                        // The map shrinks to leave 400 px at the top and 100 px at the bottom for
                        // the order panel.
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                                rl_map_lay.getLayoutParams();
                        params.setMargins(0, 400, 0, 100);
                        rl_map_lay.setLayoutParams(params);


                    } catch (Exception e) {
                        e.printStackTrace();
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Wires accept and decline for the order on screen and hides the keyboard.
     */
    private void acceptOrder() {

        accept.setOnClickListener((v) -> btn_acceptOrder());
        decline.setOnClickListener((v) -> btn_declineOrder());

        Global.hideKeyBoard(view, getActivity());
    }

    /**
     * Posts deliveryboyAcceptOrder with the device, courier, order, position and both expected
     * times in seconds. The reply decides between starting the pickup leg and returning to the
     * idle screen.
     */
    private void btn_acceptOrder() {
        dialog.show();
        Map<String, String> params = new HashMap<>();
        try {

            params.put("method", "deliveryboyAcceptOrder");
            params.put("deviceType", "android");
            params.put("deviceToken", deviceToken);
            params.put("appId", appId);
            params.put("pageId", Global.pageIdentifire);
            params.put("deliveryBoyId", deliveryBoyId);
            params.put("orderId", notification_orderId);
            params.put("lat", userLatitude);
            params.put("long", userLongitude);
            params.put("lang", lang);
            // The part after "#" is sent as seconds, e.g. "12 mins#720" sends "720", and "0" is
            // replaced by "60". With "" or text lacking "#", index 1 throws; the error is logged
            // and the request goes out without the time keys.
            if (expectedTimeToPickOrder.split("#")[1].equals("0")) {
                params.put("expectedTimeToPickOrder", "60");
            } else {
                params.put("expectedTimeToPickOrder", expectedTimeToPickOrder.split("#")[1]);
            }

            if (expectedTimeToShippedOrder.split("#")[1].equals("0")) {
                params.put("expectedTimeToShippedOrder", "60");
            } else {
                params.put("expectedTimeToShippedOrder", expectedTimeToShippedOrder.split("#")[1]);
            }


        } catch (Exception e) {
            Log.e("deliveryboyAcceptOrder ", e.toString());
        }

        ApiCallback apiCallback = new ApiCallback<String>() {
            @Override
            public void success(String response) {
                System.out.println("deliveryboyAcceptOrder : " + response);
                if (response != null) {
                    try {

                        // The loader and the accept panel are closed before parsing, so even an
                        // unparsable reply leaves the accept panel hidden.
                        dialog.dismiss();
                        accept_rl.setVisibility(View.GONE);

                        JSONObject object = new JSONObject(response);
                        // Status "1" means accepted. The server's pubnubChannel replaces
                        // channelName so later updates go to this order's channel, and the OK of
                        // the non-cancelable alert picks the next screen.
                        if (object.optString("status").equals("1")) {
                            channelName = object.optString("pubnubChannel");
                            navigationImage.setVisibility(View.VISIBLE);
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                            alertDialog.setCancelable(false);
                            alertDialog.setTitle(appName);
                            alertDialog.setMessage(object.optString("msg"));
                            alertDialog.setPositiveButton(OK, (dialog, which) -> {
                                try {

                                    JSONObject jsonObject = new JSONObject(response);
                                    // A message containing "required" sends the courier back to
                                    // the idle panel while drawing a route to the pickup point.
                                    // Any other message starts the pickup leg with orderStatus
                                    // "3".
                                    if (jsonObject.optString("msg").contains("required")) {
                                        available_rl.setVisibility(View.VISIBLE);
                                        iAmOnTheWay.setVisibility(View.GONE);

                                        try {
                                            ((TextView) toolbar.findViewById(R.id.toolbar_tv)).setText(pageLanguageSetting.optString("dhome"));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        try {
                                            drawPolyLine(new LatLng(Double.parseDouble(userLatitude), Double.parseDouble(userLongitude)), getLocationFromAddress(notification_pickupLocation));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    } else {
                                        // vehicleInfo arrives as a JSON string inside the
                                        // response; its name is shown in the pickup panel.
                                        vehicle_type = new JSONObject(new JSONObject(response).optString("vehicleInfo")).optString("name");
                                        orderStatus = "3";
                                        iamonthewayLay();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                            alertDialog.show();
                        } else {
                            Global.customDialog(activity, object.optString("msg"));
                            pay_lay.setVisibility(View.GONE);

                            available_rl.setVisibility(View.VISIBLE);
                            iAmOnTheWay.setVisibility(View.GONE);

                            googleMap.clear();
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                                    rl_map_lay.getLayoutParams();
                            params.setMargins(0, 0, 0, 0);
                            rl_map_lay.setLayoutParams(params);

                            try {
                                ((TextView) toolbar.findViewById(R.id.toolbar_tv)).setText(pageLanguageSetting.optString("dhome"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Global.customDialog(activity, Global.serverError + " " + e.getMessage());

                    }

                } else {
                    dialog.dismiss();
                    Global.customDialog(activity, Global.serverError);
                }
            }

            @Override
            public void failure(String error) {
                dialog.dismiss();
                try {
                    if (error.contains("ConnectException")) {
                        Global.showAlertDialogNoInternet(getActivity());
                    } else {
                        Global.customDialog(getActivity(), Global.serverError + "\n" + error);
                    }
                } catch (Exception e) {

                    Global.customDialog(getActivity(), error);
                }

            }
        };
        System.out.println("deliveryboyAcceptOrder param : " + params.toString());
        makeHTTPRequest(Global.DURL, params, getActivity(), apiCallback);
    }

    /**
     * Pickup leg. Fills iAmOnTheWay's own fields and re-times both legs when both points are
     * coordinates. Draws the route to pickup after one second and wires the picked-up button to
     * secondNotificationData.
     */
    public void iamonthewayLay() {

        available_rl.setVisibility(View.GONE);
        navigationImage.setVisibility(View.VISIBLE);
        iAmOnTheWay.setVisibility(View.VISIBLE);

        try {
            ((TextView) toolbar.findViewById(R.id.toolbar_tv)).setText(pageLanguageSetting.optString("I_Am_On_The_Way"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both the delayed route draw and, for coordinate points, getTime dismiss this loader.
        dialog.show();


        // Uses the same coordinate-then-geocode fallback as navigation, but drawPolyLine also sets
        // the map margins and fits both points in view.
        new Handler().postDelayed(new Runnable
                () {
            @Override
            public void run() {
                try {
                    drawPolyLine(new LatLng(Double.parseDouble(userLatitude), Double.parseDouble(userLongitude)), new LatLng(Double.parseDouble(notification_pickupLocation.split("###")[0]), Double.parseDouble(notification_pickupLocation.split("###")[1])));
                } catch (Exception e) {
                    drawPolyLine(new LatLng(Double.parseDouble(userLatitude), Double.parseDouble(userLongitude)), getLocationFromAddress(notification_pickupLocation));
                }

            }
        }, 1000);

        ((TextInputLayout) iAmOnTheWay.findViewById(R.id.pickup_loc_t)).setHint(pageLanguageSetting.optString("Dd_Pickup_Location"));
        ((TextInputLayout) iAmOnTheWay.findViewById(R.id.drop_loc_t)).setHint(pageLanguageSetting.optString("Dd_Drop_Location"));
        ((TextInputLayout) iAmOnTheWay.findViewById(R.id.booking_id_t)).setHint(pageLanguageSetting.optString("Dd_Booking_Id"));
        ((TextInputLayout) iAmOnTheWay.findViewById(R.id.price_t)).setHint(pageLanguageSetting.optString("Dd_Price"));
        ((TextInputLayout) iAmOnTheWay.findViewById(R.id.vehicle_type)).setHint(
                pageLanguageSetting.optString("Dd_Vehicle_Type"));

        ImageView call = (ImageView) iAmOnTheWay.findViewById(R.id.call);
        // Opens the dialer with the sender's number. The loader is closed first, and userCalled
        // lets onResume close it again on return.
        call.setOnClickListener(view -> {
            try {
                userCalled = true;
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + senderMobileNumber));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // These locals shadow the fields of the same names, so the code below fills the pickup
        // panel and not the accept panel.
        EditText pickup_loc = (EditText) iAmOnTheWay.findViewById(R.id.pickup_loc);
        EditText drop_loc = (EditText) iAmOnTheWay.findViewById(R.id.drop_loc);
        EditText book = (EditText) iAmOnTheWay.findViewById(R.id.booking_id);
        EditText pri = (EditText) iAmOnTheWay.findViewById(R.id.price);
        TextView firstDisTime = (TextView)
                iAmOnTheWay.findViewById(R.id.dis_time);
        firstDisTime.setVisibility(View.GONE);

        EditText vehicle_t = (EditText) iAmOnTheWay.findViewById(R.id.vehicle_t);

        pickup_loc.setEnabled(false);
        drop_loc.setEnabled(false);
        book.setEnabled(false);
        vehicle_t.setEnabled(false);
        pri.setEnabled(false);
        // With coordinates at both ends, both legs are timed and addresses geocoded. Otherwise the
        // stored time strings are shown as they are.
        if (notification_pickupLocation.contains("###") && notification_dropLocation.contains("###")) {
            getTime(userLatitude + "###" + userLongitude, notification_pickupLocation, true);
            getTime(notification_pickupLocation, notification_dropLocation, false);
            // Through Html.fromHtml, the pickup field shows the sender's name in bold, two line
            // breaks, then the geocoded address.
            pickup_loc.setText(Html.fromHtml("<b>" + senderName + "</b><br><br>"+ getGeoCoder(notification_pickupLocation.split("###")[0], notification_pickupLocation.split("###")[1])));
            drop_loc.setText(getGeoCoder(notification_dropLocation.split("###")[0], notification_dropLocation.split("###")[1]));
        } else {
            ept.setText(expectedTimeToPickOrder);
            edt.setText(expectedTimeToShippedOrder);
            pickup_loc.setText(Html.fromHtml("<b>" + senderName + "</b><br><br>"+notification_pickupLocation));
            drop_loc.setText(notification_dropLocation);
        }

        book.setText(notification_orderId);
        vehicle_t.setText(vehicle_type);
        pri.setText(notification_price);

        try {

            km = distanceToTravel.substring(0, 4);

        } catch (Exception e) {
            km = distanceToTravel;
        }

        // Works like the accept label but reads edt, the drop time, with no space before the
        // units: "3.75" with "km" and "18 mins" gives "3.75km / 18 min".
        new Handler().postDelayed(new Runnable
                () {
            @Override
            public void run() {
                try {
                    firstDisTime.setText(String.format("%s%s / %s", km.replace("km", "").replace("kms", ""), units, edt.getText().toString().toLowerCase(Locale.getDefault()).substring(0, 6)));
                    firstDisTime.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);

        // The picked-up button gets the theme colors and localized text, and a click sends the
        // picked-up request.
        Button ontheway = (Button) iAmOnTheWay.findViewById(R.id.iamontheway_pickup);
        ontheway.setBackgroundColor(firstBtnBgColor);
        ontheway.setTextColor(secondBtnBgColorTextcolor);
        ontheway.setText(pageLanguageSetting.optString("Order_Is_Picked_Up"));
        ontheway.setBackgroundColor(firstBtnBgColor);
        ontheway.setOnClickListener(view -> secondNotificationData());

    }


    /**
     * Posts deliveryboyPickedOrder. expectedTimeToShippedOrder is converted to seconds first, and
     * the call is sent even when no time could be derived.
     */
    private void secondNotificationData() {
        dialog.show();
        Map<String, String> params = new HashMap<>();
        try {
            params.put("method", "deliveryboyPickedOrder");
            params.put("appId", appId);
            params.put("pageId", Global.pageIdentifire);
            params.put("deliveryBoyId", deliveryBoyId);
            params.put("orderId", notification_orderId);
            params.put("lat", userLatitude);
            params.put("long", userLongitude);
            params.put("lang", lang);
            // A zero seconds part means the duration has to be recovered from the text part. Every
            // non-digit is stripped, and the number is scaled by 60 when the text says minutes.
            // For example, "15 mins#0" becomes 15 × 60.
            if (expectedTimeToShippedOrder.split("#")[1].equals("0")) {
                if(expectedTimeToShippedOrder.split("#")[0].contains("min")){
                    params.put("expectedTimeToShippedOrder",  ""+Integer.parseInt(expectedTimeToShippedOrder.split("#")[0].replaceAll("\\D+","")) * 60);

                }
                else if(expectedTimeToShippedOrder.split("#")[0].contains("sec")){
                    params.put("expectedTimeToShippedOrder",  ""+Integer.parseInt(expectedTimeToShippedOrder.split("#")[0].replaceAll("\\D+","")));

                }
            } else {
                // A non-zero seconds part is sent as is, e.g. "18 mins#1080" sends "1080".
                params.put("expectedTimeToShippedOrder", expectedTimeToShippedOrder.split("#")[1]);
            }


        } catch (Exception e) {
            Log.e("deliveryboyPickedOrder ", e.toString());
        }

        System.out.println("deliveryboyPickedOrder : " + params.toString());

        // If the key was never set, because of a missing "#" or text with neither "min" nor "sec",
        // the whole string's digits are used instead. "Min" or "min" marks minutes and everything
        // else is taken as seconds. Without any digits (no travel time was found) the key is left
        // out.
        if (params.containsKey("expectedTimeToShippedOrder")) {
            secondNotificationAPICall(params);
        } else {
            // For example, "25 Min" has no "#", so the split above threw; here the text contains
            // "Min", and its digits give 25 × 60 = 1500.
            try {
                if (expectedTimeToShippedOrder.contains("Min") || expectedTimeToShippedOrder.contains("min")) {
                    params.put("expectedTimeToShippedOrder",  ""+Integer.parseInt(expectedTimeToShippedOrder.replaceAll("\\D+","")) * 60);
                } else {
                    params.put("expectedTimeToShippedOrder",  ""+Integer.parseInt(expectedTimeToShippedOrder.replaceAll("\\D+","")));
                }
            } catch (NumberFormatException e) {
                Log.e("deliveryboyPickedOrder ", e.toString());
            }

            secondNotificationAPICall(params);
        }
    }

    /**
     * Sends the picked-up request. On status "1", the OK of a non-cancelable alert sets
     * orderStatus "4" and opens the drop leg; otherwise the courier returns to the idle panel with
     * an emptied, full-screen map.
     */
    private void secondNotificationAPICall(Map<String, String> params) {
        ApiCallback apiCallback = new ApiCallback<String>() {
            @Override
            public void success(String response) {
                System.out.println("deliveryboyPickedOrder : " + response);

                // An unparsable response leaves object null, which leads to the generic server
                // error below.
                JSONObject object = null;
                try {
                    object = new JSONObject(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (object != null) {
                    try {
                        dialog.dismiss();
                        if (object.optString("status").equals("1")) {

                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                            alertDialog.setCancelable(false);
                            alertDialog.setTitle(appName);
                            alertDialog.setMessage(object.optString("msg"));
                            alertDialog.setPositiveButton(OK, (dialog, which) -> {
                                orderStatus = "4";
                                iamonthewaytodropLay();
                            });

                            alertDialog.show();
                        } else {

                            try {
                                ((TextView) toolbar.findViewById(R.id.toolbar_tv)).setText(pageLanguageSetting.optString("dhome"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Global.customDialog(activity, object.optString("msg"));

                            iAmOnTheWay.setVisibility(View.GONE);

                            available_rl.setVisibility(View.VISIBLE);
                            googleMap.clear();

                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                                    rl_map_lay.getLayoutParams();
                            params.setMargins(0, 0, 0, 0);
                            rl_map_lay.setLayoutParams(params);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    dialog.dismiss();
                    Global.customDialog(activity, Global.serverError);
                }
            }

            @Override
            public void failure(String error) {
                dialog.dismiss();
                try {
                    if (error.contains("ConnectException")) {
                        Global.showAlertDialogNoInternet(getActivity());
                    } else {
                        Global.customDialog(getActivity(), Global.serverError + "\n" + error);
                    }
                } catch (Exception e) {
                    Global.customDialog(getActivity(), error);
                }

            }
        };
        makeHTTPRequest(Global.DURL, params, getActivity(), apiCallback);
    }

    /**
     * Drop leg. Shows the receiver and sender with call buttons, the drop address under the
     * receiver's bold name, and a distance/time label. Wires the reached button to
     * thirdNotificationData, draws the route to the drop point one second later and finally swaps
     * the pickup panel for this one.
     */
    public void iamonthewaytodropLay() {

        navigationImage.setVisibility(View.VISIBLE);

        try {
            ((TextView) toolbar.findViewById(R.id.toolbar_tv)).setText(pageLanguageSetting.optString("On_The_Way_To_Drop"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        dialog.show();
        ((TextInputLayout) iAmOnTheWayToDrop.findViewById(R.id.drop_loc_t)).setHint(pageLanguageSetting.optString("Dd_Drop_Location"));
        ((TextInputLayout) iAmOnTheWayToDrop.findViewById(R.id.iamonthewaytodrop_sender_t)).setHint(pageLanguageSetting.optString("Dd_Sender_Name"));
        ((TextInputLayout) iAmOnTheWayToDrop.findViewById(R.id.price_t)).setHint(pageLanguageSetting.optString("Dd_Price"));
        ((TextInputLayout) iAmOnTheWayToDrop.findViewById(R.id.booking_id_t)).setHint(pageLanguageSetting.optString("Dd_Booking_Id"));

        EditText dropLct = (EditText) iAmOnTheWayToDrop.findViewById(R.id.drop_loc);

        EditText book = (EditText) iAmOnTheWayToDrop.findViewById(R.id.booking_id);


        EditText pri = (EditText) iAmOnTheWayToDrop.findViewById(R.id.price);

        // call dials the receiver and call1 the sender. Both close the loader and set userCalled
        // for onResume.
        ImageView call = (ImageView) iAmOnTheWayToDrop.findViewById(R.id.call);
        call.setOnClickListener(view -> {
            try {
                userCalled = true;
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + recieverMobileNumber));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        ImageView call1 = (ImageView) iAmOnTheWayToDrop.findViewById(R.id.call1);
        call1.setOnClickListener(view -> {
            try {
                userCalled = true;
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + senderMobileNumber));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        TextView firstDisTime = (TextView)
                iAmOnTheWayToDrop.findViewById(R.id.dis_time);
        firstDisTime.setVisibility(View.GONE);


        EditText sender = iAmOnTheWayToDrop.findViewById(R.id.iamonthewaytodrop_sender);
        sender.setText(senderName);

        dropLct.setEnabled(false);
        book.setEnabled(false);
        pri.setEnabled(false);

        // A drop location without "###" makes index 1 throw, and the raw text is then shown under
        // the name instead of a geocoded address.
        try {
            dropLct.setText(Html.fromHtml("<b>" + recieverName + "</b><br><br>"+ getGeoCoder(notification_dropLocation.split("###")[0], notification_dropLocation.split("###")[1])));
        } catch (Exception e) {
            dropLct.setText(Html.fromHtml("<b>" + recieverName + "</b><br><br>"+ notification_dropLocation));

        }


        new Handler().postDelayed(new Runnable
                () {
            @Override
            public void run() {
                if (notification_dropLocation.contains("###")) {
                    drawPolyLine(new LatLng(Double.parseDouble(userLatitude), Double.parseDouble(userLongitude)), new LatLng(Double.parseDouble(notification_dropLocation.split("###")[0]), Double.parseDouble(notification_dropLocation.split("###")[1])));
                } else {
                    drawPolyLine(new LatLng(Double.parseDouble(userLatitude), Double.parseDouble(userLongitude)), getLocationFromAddress(notification_dropLocation));
                }

            }
        }, 1000);

        book.setText(notification_orderId);
        pri.setText(notification_price);

        // This local km starts empty, so a distance shorter than four characters leaves no number
        // in the label. The field km elsewhere falls back to the whole string instead.
        String km = "";
        try {
            km = distanceToTravel.substring(0, 4);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The time is read straight from expectedTimeToShippedOrder rather than edt, e.g. "18
        // mins#1080" gives "18 min". Text under six characters throws and the label stays hidden.
        try {
            firstDisTime.setText(String.format("%s%s / %s", km.replace("km", "").replace("kms", ""), units, expectedTimeToShippedOrder.substring(0, 6).toLowerCase(Locale.getDefault())));
            firstDisTime.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Button completed = (Button) iAmOnTheWayToDrop.findViewById(R.id.completed);
        completed.setBackgroundColor(firstBtnBgColor);
        completed.setTextColor(secondBtnBgColorTextcolor);
        completed.setText(pageLanguageSetting.optString("DD_I_HAVE_REACHED"));

        completed.setOnClickListener(view -> thirdNotificationData());

        iAmOnTheWay.setVisibility(View.GONE);
        iAmOnTheWayToDrop.setVisibility(View.VISIBLE);
    }

    /**
     * Posts deliveryboyShippedOrder for the reached step. On success it clears the channel names
     * and moves to the payment panel after the alert; otherwise it returns to the idle panel.
     */
    private void thirdNotificationData() {
        dialog.show();
        Map<String, String> params = new HashMap<>();
        try {

            params.put("method", "deliveryboyShippedOrder");
            params.put("appId", appId);
            params.put("pageId", Global.pageIdentifire);
            params.put("deliveryBoyId", deliveryBoyId);
            params.put("orderId", notification_orderId);
            params.put("lat", userLatitude);
            params.put("long", userLongitude);
            params.put("lang", lang);

        } catch (Exception e) {
            Log.e("deliveryboy", e.toString());
        }

        ApiCallback apiCallback = new ApiCallback<String>() {
            @Override
            public void success(String response) {
                System.out.println("deliveryboyShippedOrder : " + response);
                JSONObject object = null;
                try {
                    object = new JSONObject(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (object != null) {
                    try {
                        dialog.dismiss();
                        if (object.optString("status").equals("1")) {
                            // Both the local channelName and the global pubnubChannel are emptied,
                            // so neither publishData nor a later initPubNub uses this order's
                            // channel any more.
                            channelName = "";
                            pubnubChannel = "";
                            navigationImage.setVisibility(View.INVISIBLE);

                            try {
                                ((TextView) toolbar.findViewById(R.id.toolbar_tv)).setText(pageLanguageSetting.optString("payment_details_food"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                            alertDialog.setCancelable(false);

                            alertDialog.setTitle(appName);
                            alertDialog.setMessage(object.optString("msg"));
                            // OK on the non-cancelable alert is the only way into the payment
                            // panel from here.
                            alertDialog.setPositiveButton(OK, (dialog, which) -> paymentLayout());

                            alertDialog.show();

                        } else {

                            try {
                                ((TextView) toolbar.findViewById(R.id.toolbar_tv)).setText(pageLanguageSetting.optString("dhome"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Global.customDialog(activity, object.optString("msg"));
                            googleMap.clear();

                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                                    rl_map_lay.getLayoutParams();
                            params.setMargins(0, 0, 0, 0);
                            rl_map_lay.setLayoutParams(params);

                            Global.customDialog(activity, object.optString("msg"));

                            iAmOnTheWayToDrop.setVisibility(View.GONE);
                            available_rl.setVisibility(View.VISIBLE);
                            try {
                                ((TextView) toolbar.findViewById(R.id.toolbar_tv)).setText(pageLanguageSetting.optString("dhome"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    dialog.dismiss();
                    Global.customDialog(activity, Global.serverError);
                }
            }

            @Override
            public void failure(String error) {
                dialog.dismiss();
                try {
                    if (error.contains("ConnectException")) {
                        Global.showAlertDialogNoInternet(getActivity());
                    } else {
                        Global.customDialog(getActivity(), Global.serverError + "\n" + error);
                    }
                } catch (Exception e) {

                    Global.customDialog(getActivity(), error);
                }

            }
        };

        System.out.println("deliveryboyShippedOrder param : " + params.toString());
        makeHTTPRequest(Global.DURL, params, getActivity(), apiCallback);
    }

    /**
     * Payment step. Shows the amount and payment label. For payAtCounter the finish button sends
     * the delivered request only once the paid box is ticked; other methods show a paid status and
     * finish directly. The map is reset to one marker at the courier's position at zoom 17.
     */
    public void paymentLayout() {


        try {
            ((TextView) toolbar.findViewById(R.id.toolbar_tv)).setText(pageLanguageSetting.optString("payment_details_food"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        iAmOnTheWayToDrop.setVisibility(View.GONE);

        pay_lay.setVisibility(View.VISIBLE);
        // Stays true because the order ends only when the delivered request succeeds.
        orderOnProcess = true;

        ((TextView) pay_lay.findViewById(R.id.tv_tot_amnt)).setText(pageLanguageSetting.optString("Dd_Total_Charges"));
        TextView amt = (TextView) pay_lay.findViewById(R.id.pay_amount);

        ((TextView) pay_lay.findViewById(R.id.tv_pay_method)).setText(pageLanguageSetting.optString("confirm_ecompayment_method_mcom"));
        TextView method = (TextView) pay_lay.findViewById(R.id.pay_method);

        amt.setText(notification_price);
        try {
            method.setText(notificationPaymentLabel);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Button finishBooking = (Button) pay_lay.findViewById(R.id.pay_completed);
        finishBooking.setText(pageLanguageSetting.optString("Dd_Finish_Booking"));

        RelativeLayout payment_rl_cb = (RelativeLayout) pay_lay.findViewById(R.id.payment_rl_cb);
        try {
            if (notificationPaymentMethod.equals("payAtCounter")) {
                ((TextView) pay_lay.findViewById(R.id.tv_pay_status)).setText(pageLanguageSetting.optString("Dd_Payment_Status"));
                // cb_pay_status is assigned only for payAtCounter, and the finish handler reads it
                // only in that same case.
                cb_pay_status = (CheckBox) pay_lay.findViewById(R.id.cb_pay_status);
                cb_pay_status.setText(pageLanguageSetting.optString("dining_paid"));
                cb_pay_status.setChecked(false);

                payment_rl_cb.setVisibility(View.VISIBLE);
                finishBooking.setVisibility(View.VISIBLE);



                cb_pay_status.setOnCheckedChangeListener((buttonView, isChecked) -> {
                });

            } else {
                payment_rl_cb.setVisibility(View.GONE);

                RelativeLayout payment_rl = (RelativeLayout) pay_lay.findViewById(R.id.payment_rl_normal);

                ((TextView) pay_lay.findViewById(R.id.tv_pay_status1)).setText(pageLanguageSetting.optString("Dd_Payment_Status"));
                ((TextView) pay_lay.findViewById(R.id.pay_status)).setText(pageLanguageSetting.optString("dining_paid"));
                payment_rl.setVisibility(View.VISIBLE);
                finishBooking.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finishBooking.setBackgroundColor(firstBtnBgColor);
        finishBooking.setTextColor(secondBtnBgColorTextcolor);
        finishBooking.setOnClickListener(view -> {
            try {

                // The method is checked again at click time. An unticked payAtCounter order gets
                // an info dialog and sends no request.
                if (notificationPaymentMethod.equals("payAtCounter")) {
                    if (cb_pay_status.isChecked()) {
                        fourthNotificationData();
                    } else {

                        try {
                            Global.showAlertDialogInfo(getActivity(), appName, pageLanguageSetting.optString("payment_check"), false, false);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    fourthNotificationData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        iAmOnTheWayToDrop.setVisibility(View.GONE);
        available_rl.setVisibility(View.GONE);
        accept_rl.setVisibility(View.GONE);
        dialog.dismiss();
        // userLatitude and userLongitude must parse as doubles, because this line is outside any
        // try.
        LatLng location = new LatLng(Double.parseDouble(userLatitude), Double.parseDouble(userLongitude));
        if (googleMap != null) {
            googleMap.clear();
            googleMap.addMarker(new MarkerOptions().position(location)
                    .title(""));
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(location));
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(location)      // Sets the center of the map to location user
                    .zoom(17)                   // Sets the zoom
                    .bearing(0)
                    .build();                   // Creates a CameraPosition from the builder
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }


    /**
     * Posts deliveryboyDeliveredOrder. On success, the alert's OK clears orderOnProcess and
     * restores the idle panel with a full-screen map. Any other status shows the message and
     * restores the same layout.
     */
    private void fourthNotificationData() {
        dialog.show();
        Map<String, String> params = new HashMap<>();
        // The callback is built before the parameters, and the request is sent only once both
        // exist.
        ApiCallback apiCallback = new ApiCallback<String>() {
            @Override
            public void success(String response) {
                System.out.println("deliveryboyDeliveredOrder : " + response);
                JSONObject object = null;
                try {
                    object = new JSONObject(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (object != null) {
                    try {
                        dialog.dismiss();
                        if (object.optString("status").equals("1")) {
                            try {
                                ((TextView) toolbar.findViewById(R.id.toolbar_tv)).setText(pageLanguageSetting.optString("dhome"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                            alertDialog.setCancelable(false);

                            alertDialog.setTitle(appName);
                            alertDialog.setMessage(object.optString("msg"));
                            alertDialog.setPositiveButton(OK, (dialog, which) -> {
                                orderOnProcess = false;
                                pay_lay.setVisibility(View.GONE);
                                available_rl.setVisibility(View.VISIBLE);
                                accept_rl.setVisibility(View.GONE);
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                                        rl_map_lay.getLayoutParams();
                                params.setMargins(0, 0, 0, 0);
                                rl_map_lay.setLayoutParams(params);
                            });

                            alertDialog.show();

                        } else {
                            Global.customDialog(activity, object.optString("msg"));
                            pay_lay.setVisibility(View.GONE);
                            available_rl.setVisibility(View.VISIBLE);
                            accept_rl.setVisibility(View.GONE);
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                                    rl_map_lay.getLayoutParams();
                            params.setMargins(0, 0, 0, 0);
                            rl_map_lay.setLayoutParams(params);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    dialog.dismiss();
                    Global.customDialog(activity, Global.serverError);
                }
            }

            @Override
            public void failure(String error) {
                dialog.dismiss();
                try {
                    if (error.contains("ConnectException")) {
                        Global.showAlertDialogNoInternet(getActivity());
                    } else {
                        Global.customDialog(getActivity(), Global.serverError + "\n" + error);
                    }
                } catch (Exception e) {
                    Global.customDialog(getActivity(), error);
                }

            }
        };

        try {

            params.put("method", "deliveryboyDeliveredOrder");
            params.put("appId", appId);
            params.put("pageId", Global.pageIdentifire);
            params.put("deliveryBoyId", deliveryBoyId);
            params.put("orderId", notification_orderId);
            params.put("lat", userLatitude);
            params.put("long", userLongitude);
            params.put("lang", lang);
        } catch (Exception e) {
            Log.e("deliveryboy", e.toString());
        }


        System.out.println("deliveryboyShippedOrder : " + params.toString());
        makeHTTPRequest(Global.DURL, params, getActivity(), apiCallback);
    }


    // Asks the Directions API for the travel time; returns "text#seconds" or "" on failure
    private String getTimeAsync(String loc1, String loc2) {
        // A one-element array acts as a mutable holder.
        final String[] durationHolder = {""};
        // Both locations must be "lat###lng". They become origin=lat,lng and destination=lat,lng
        // with the map key appended. The request runs on the calling thread, which is an AsyncTask
        // worker when called from getTime.
        String url = "https://maps.googleapis.com/maps/api/directions/json?origin=" +
                loc1.split("###")[0] + "," + loc1.split("###")[1] + "&destination=" +
                loc2.split("###")[0] + "," + loc2.split("###")[1] + "&key=" + Global.mapkey;
        System.out.println("GOOGLE URL : " + url);
        try

        {

            // Only the first leg of the first route is read. Its duration text and value in
            // seconds are joined, e.g. "23 mins" and 1380 give "23 mins#1380". Any missing element
            // throws and leaves the result empty.
            JSONObject j = new JSONObject(makeHTTP_GETRequest(url).toString());
            JSONArray routeArray = j.getJSONArray("routes");
            JSONObject routes = routeArray.getJSONObject(0);
            JSONArray newTempARr = routes.getJSONArray("legs");
            JSONObject newDisTimeOb = newTempARr.getJSONObject(0);
            JSONObject distOb = newDisTimeOb.getJSONObject("duration");
            durationHolder[0] = distOb.optString("text") + "#" + distOb.optString("value");

        } catch (
                JSONException e)

        {
            e.printStackTrace();
        } catch (Exception e)

        {
            e.printStackTrace();
        }
        return durationHolder[0];

    }

    /**
     * Runs getTimeAsync off the main thread, then on the main thread stores the result in the
     * static pickup or drop time and shows its text part in ept or edt. Each call dismisses the
     * shared loader when it finishes.
     */
    private void getTime(final String loc1, final String loc2, final Boolean isPickup) {

        new AsyncTask<String, String, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {

                return getTimeAsync(loc1, loc2);
            }

            // The parameter shadows the static field of the same name, so the static fields are
            // written through the class name.
            @Override
            protected void onPostExecute(String expectedTimeToPickOrder) {
                super.onPostExecute(expectedTimeToPickOrder);
                if (isPickup) {
                    HomeMapFragment.expectedTimeToPickOrder = expectedTimeToPickOrder;
                    ept.setEnabled(false);
                    // "".split("#") yields [""], so a failed lookup shows the localized fallback
                    // instead of an empty field.
                    if (HomeMapFragment.expectedTimeToPickOrder.split("#")[0].length() > 0) {
                        ept.setText(HomeMapFragment.expectedTimeToPickOrder.split("#")[0]);
                    } else {
                        ept.setText(expectedTimeToPickOrder_d);
                    }
                } else {
                    HomeMapFragment.expectedTimeToShippedOrder = expectedTimeToPickOrder;
                    if (HomeMapFragment.expectedTimeToShippedOrder.split("#")[0].length() > 0) {
                        edt.setText(HomeMapFragment.expectedTimeToShippedOrder.split("#")[0]);
                    } else {
                        edt.setText(expectedTimeToShippedOrder_d);
                    }

                    edt.setEnabled(false);
                }
                dialog.dismiss();
                System.out.println("GOGGLE API : " + expectedTimeToPickOrder);
            }
        }.execute("");

    }

    /**
     * Reverse-geocodes one point with the locale from localGetDefault and returns the first
     * address line. Parse or lookup errors are printed and then treated as no address.
     */
    private String getGeoCoder(String lat, String lon) {
        List<Address> addresses = new ArrayList<>();
        Geocoder geocoder = new Geocoder(activity, localGetDefault());
        try {
            addresses = geocoder.getFromLocation(Double.parseDouble(lat), Double.parseDouble(lon), 1);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // getFromLocation may return null or an empty list, or the list stays empty after an
        // exception; the coordinates are then shown instead of an address.
        if (addresses == null || addresses.isEmpty()) {
            return lat + ", " + lon;
        }
        return addresses.get(0).getAddressLine(0);
    }

    /**
     * Forward-geocodes a text address into a LatLng. It returns null when the geocoder returns
     * null, when nothing matches (the get(0) throws and is caught) or when the lookup fails. The
     * point comes from a second, one-result query that is repeated for latitude and longitude.
     */
    private LatLng getLocationFromAddress(String strAddress) {

        Geocoder coder = new Geocoder(activity, localGetDefault());
        List<Address> address1;
        LatLng p1 = null;

        try {
            // May throw an IOException
            address1 = coder.getFromLocationName(strAddress, 5);
            if (address1 == null) {
                return null;
            }
            Address location = address1.get(0);
            location.getLatitude();
            location.getLongitude();


            p1 = new LatLng(coder.getFromLocationName(strAddress, 1).get(0).getLatitude(), coder.getFromLocationName(strAddress, 1).get(0).getLongitude());

        } catch (Exception ex) {

            ex.printStackTrace();
        }

        return p1;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Once the API client connects, checks whether the device settings suit a high-accuracy
     * request. On success it runs the camera setup; otherwise it asks the user through a system
     * dialog with request code 199, handled in onActivityResult. Separately, it registers this
     * fragment for GPS updates.
     */
    @Override
    public void onConnected(Bundle bundle) {

        createLocationRequest();
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);

        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        startLocationUpdates();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                        try {
                            status.startResolutionForResult(activity, 199);
                        } catch (IntentSender.SendIntentException e) {

                        }
                        break;
                    // No dialog can change the settings in this case, so nothing is done.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        break;
                }
            }

        });

        // These updates reach onLocationChanged whatever the settings result above, as long as a
        // location permission is held.
        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The GPS provider delivers at most one update every 10000 ms and only after at least 10 m
        // of movement.
        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 10, this);
    }

    /**
     * Fetches getParticularOrderDeliveryInDetail for the current order and opens OrderDetail with
     * its fields flattened into intent extras. Nested objects arrive as JSON strings inside data,
     * so each one is parsed again where it is needed.
     */
    private void orderDetail() {
        try {
            dialog.show();

            Map<String, String> params = new HashMap<>();
            ApiCallback apiCallback = new ApiCallback<String>() {
                @Override
                public void success(String response) {
                    JSONObject object = null;
                    try {
                        object = new JSONObject(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (object != null) {
                        try {
                            Intent i = new Intent(activity, OrderDetail.class);

                            if (object.optString("status").equals("1")) {

                                JSONObject data = object.getJSONObject("data");
                                // Every value in data is stored as text, and nested objects become
                                // their JSON string form.
                                HashMap<String, String> orderResponseHashMap = new HashMap<>();
                                Iterator<String> iter = data.keys();
                                while (iter.hasNext()) {
                                    String key = iter.next();
                                    orderResponseHashMap.put(key, data.optString(key));
                                }
                                try {
                                    // A missing or non-numeric orderStatus counts as 0. From 3
                                    // upward the form's time texts are passed, otherwise "0"; both
                                    // extras are later overwritten by the times from
                                    // pickupFromDetail and dropToDetail.
                                    int orderStatusCode = 0;
                                    try {
                                        orderStatusCode = Integer.parseInt(orderResponseHashMap.get("orderStatus"));
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                    if (orderStatusCode >= 3) {
                                        i.putExtra("edt", edt.getText().toString());
                                        i.putExtra("ept", ept.getText().toString());
                                    } else {
                                        i.putExtra("edt", "0");
                                        i.putExtra("ept", "0");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    dialog.dismiss();
                                    // If any extra below throws, the rest are skipped and
                                    // OrderDetail is not opened; the loader is already closed by
                                    // then.
                                    i.putExtra("pickup_loc", new JSONObject(new JSONObject(new JSONObject(response).optString("data")).optString("pickupFromDetail")).optString("pickupAddress"));
                                    i.putExtra("drop_loc", new JSONObject(new JSONObject(new JSONObject(response).optString("data")).optString("dropToDetail")).optString("dropAddress"));

                                    i.putExtra("booking_id",notification_orderId);


                                    // priceDetail is parsed again for each extra that needs it,
                                    // and currencySymbol prefixes every amount, e.g. "$" and
                                    // "12.50" give "$ 12.50".
                                    String PRICE = new JSONObject(orderResponseHashMap.get("priceDetail")).optString("currencySymbol") + " " +
                                            new JSONObject(orderResponseHashMap.get("priceDetail")).optString("finalAmountToPay");

                                    i.putExtra("price", PRICE);

                                    i.putExtra("booking_date", orderResponseHashMap.get("addedon"));

                                    String content = "";
                                    try {
                                        // The content array is printed without brackets or quotes,
                                        // e.g. ["Docs","Keys"] becomes Docs,Keys. A missing array
                                        // leaves it empty.
                                        content = new JSONObject(orderResponseHashMap.get("shippingType")).getJSONArray("content").toString().replace("[", "").replace("]", "").replace("\"", "");
                                    } catch (Exception e) {
                                    }

                                    String shippigType = new JSONObject(orderResponseHashMap.get("shippingType")).optString("type") + ": " + content + ": " +
                                            new JSONObject(orderResponseHashMap.get("shippingType")).optString("declaredValue");

                                    i.putExtra("product_name", shippigType);


                                    // An empty paymentDetail shows the localized "pending" label
                                    // as the payment type.
                                    if (orderResponseHashMap.get("paymentDetail").length() > 0) {
                                        String pay = new JSONObject(orderResponseHashMap.get("paymentDetail")).optString("paymentLabel");
                                        i.putExtra("pay_type", pay);
                                    } else {
                                        i.putExtra("pay_type", pageLanguageSetting.optString("pending"));
                                    }

                                    if (orderResponseHashMap.get("paymentStatus").equals("completed")) {
                                        i.putExtra("pay_sta", pageLanguageSetting.optString("completed"));
                                    } else {
                                        i.putExtra("pay_sta", pageLanguageSetting.optString("pending"));
                                    }

                                    String pi = "";
                                    String dt = "";

                                    // The timeInSec values from both detail objects are formatted
                                    // by Global.calculateTime.
                                    pi = Global.calculateTime(new JSONObject(orderResponseHashMap.get("pickupFromDetail")).optString("timeInSec"));
                                    dt = Global.calculateTime(new JSONObject(orderResponseHashMap.get("dropToDetail")).optString("timeInSec"));

                                    i.putExtra("ept", pi);
                                    i.putExtra("edt", dt);

                                    i.putExtra("distanceTravelToDeliveryBoy", distanceToTravel);

                                    i.putExtra("items", new JSONObject(orderResponseHashMap.get("shippingType")).optString("declaredValue"));

                                    i.putExtra("discount", new JSONObject(orderResponseHashMap.get("priceDetail")).optString("currencySymbol") + " " + new JSONObject(new JSONObject(orderResponseHashMap.get("priceDetail")).optString("details")).optString("discount"));


                                    i.putExtra("coupon", new JSONObject(orderResponseHashMap.get("priceDetail")).optString("currencySymbol") + " " + new JSONObject(new JSONObject(orderResponseHashMap.get("priceDetail")).optString("details")).optString("coupon"));

                                    i.putExtra("gt", new JSONObject(orderResponseHashMap.get("priceDetail")).optString("currencySymbol") + " " + new JSONObject(orderResponseHashMap.get("priceDetail")).optString("finalAmountToPay"));

                                    // otherChanges is itself a JSON string inside details; it is
                                    // reparsed as an array and passed on as text.
                                    i.putExtra("charges", new JSONArray(new JSONObject(new JSONObject(orderResponseHashMap.get("priceDetail")).optString("details")).optString("otherChanges")).toString());
                                    i.putExtra("currencySymbol", new JSONObject(orderResponseHashMap.get("priceDetail")).optString("currencySymbol"));
                                    i.putExtra("sub_tot", new JSONObject(orderResponseHashMap.get("priceDetail")).optString("currencySymbol") + " " + new JSONObject(orderResponseHashMap.get("priceDetail")).optString("actualPrice"));

                                    activity.startActivity(i);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {

                                dialog.dismiss();
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                                alertDialog.setCancelable(false);
                                alertDialog.setTitle(appName);
                                alertDialog.setMessage(object.optString("msg"));
                                alertDialog.setPositiveButton(OK, (dialog, which) -> {

                                });

                                alertDialog.show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        dialog.dismiss();
                        Global.customDialog(activity, Global.serverError);
                    }
                }

                @Override
                public void failure(String error) {
                    dialog.dismiss();
                    try {
                        if (error.contains("ConnectException")) {
                            Global.showAlertDialogNoInternet(getActivity());
                        } else {
                            Global.customDialog(getActivity(), Global.serverError + "\n" + error);
                        }
                    } catch (Exception e) {
                        Global.customDialog(getActivity(), error);
                    }
                }
            };

            try {
                params.put("method", "getParticularOrderDeliveryInDetail");
                params.put("appId", appId);
                params.put("pageId", Global.pageIdentifire);
                params.put("orderId", notification_orderId);
                params.put("lang", lang);
            } catch (Exception e) {
                Log.e("getParticular", e.toString());
            }


            System.out.println("deliveryboyDeliveredOrder : " + params.toString());
            makeHTTPRequest(Global.DURL, params, getActivity(), apiCallback);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code 199 is the settings resolution started in onConnected. RESULT_OK runs the
     * camera setup; any other result does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 199:
                LocationSettingsStates.fromIntent(data);
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        startLocationUpdates();
                        break;
                    case Activity.RESULT_CANCELED:
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Two seconds after start, on the UI thread, the camera setup runs if the API client is
     * already connected, and then connect is called. The client is built during onCreateView's
     * one-second delayed setup, so this needs that setup to have run first.
     */
    @Override
    public void onStart() {
        super.onStart();

        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {

                getActivity().runOnUiThread(new Runnable() {
                    public void run() {


                        try {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mGoogleApiClient.isConnected()) {
                                        startLocationUpdates();
                                    }
                                    mGoogleApiClient.connect();
                                }
                            }, 2000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                return "";
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
            }

        }.execute("");

    }
// BUILD GOOGLE API CLIENT//

    private synchronized void buildGoogleApiClient() {
        // Builds the client with this fragment as its connection and failure listener and adds the
        // Location and Places GeoData APIs. connect then leads to onConnected or
        // onConnectionFailed.
        Log.i("Building", "Building GoogleApiClient");
        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .addApi(Places.GEO_DATA_API)
                .build();
        mGoogleApiClient.connect();
    }

    /**
     * Asks for updates every 30 s, no faster than every 15 s, at high accuracy. This request only
     * feeds the settings check; the updates themselves come from LocationManager.
     */
    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(30000);
        mLocationRequest.setFastestInterval(15000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Requests fine-location permission with code 100 if it is missing, then moves the camera to
     * the current position from gps. It starts no update subscription itself.
     */
    private void startLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // When a rationale should be shown, the request goes through the activity, so the
            // result reaches the activity; otherwise it goes through the fragment.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
            } else {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
            }
        } else {
            System.out.println("location changes");
        }
        if (gps != null) {
            gps.getLocation();
        }

        try {
            LatLng latLng = new LatLng((gps.getLocation()).getLatitude(), (gps.getLocation()).getLongitude());
            // After a route has been drawn, the camera only recenters at zoom 12. Before that, a
            // marker is added and the view tilts 80 degrees. A null map or position throws and is
            // printed.
            if (isDrawPolyline) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(latLng)      // Sets the center of the map to location user
                        .zoom(12)                   // Sets the zoom
                        .bearing(0)
                        .build();                   // Creates a CameraPosition from the builder
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            } else {

                googleMap.addMarker(new MarkerOptions().position(latLng)
                        .title(""));
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                CameraUpdate zoom = CameraUpdateFactory.zoomTo(12);
                googleMap.animateCamera(zoom);
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(latLng)
                        .tilt(80)                   // Sets the tilt of the camera to 80 degrees
                        .zoom(12)                   // Sets the zoom
                        .bearing(0)
                        .build();                   // Creates a CameraPosition from the builder
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                System.out.println("==================startLocationUpdates HomeMapFragment=============");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each update received with a connection is published to the PubNub channel, and during the
     * pickup ("3") or drop ("4") leg the route is redrawn. The redraw starts from the global
     * userLatitude and userLongitude, not from the location received.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null && InternetConnection.isInternetOn(activity)) {
            publishData(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));

            if (!TextUtils.isEmpty(orderStatus) && orderStatus.equalsIgnoreCase("3")) {
                try {
                    if (notification_pickupLocation.contains("###")) {
                        drawPolyLineNew(new LatLng(Double.parseDouble(userLatitude), Double.parseDouble(userLongitude)), new LatLng(Double.parseDouble(notification_pickupLocation.split("###")[0]), Double.parseDouble(notification_pickupLocation.split("###")[1])));
                    } else {
                        drawPolyLineNew(new LatLng(Double.parseDouble(userLatitude), Double.parseDouble(userLongitude)), getLocationFromAddress(notification_pickupLocation));
                    }
                } catch (Exception e) {
                }
            }

            if (!TextUtils.isEmpty(orderStatus) && orderStatus.equalsIgnoreCase("4")) {
                if (notification_dropLocation.contains("###")) {
                    drawPolyLineNew(new LatLng(Double.parseDouble(userLatitude), Double.parseDouble(userLongitude)), new LatLng(Double.parseDouble(notification_dropLocation.split("###")[0]), Double.parseDouble(notification_dropLocation.split("###")[1])));
                } else {
                    drawPolyLineNew(new LatLng(Double.parseDouble(userLatitude), Double.parseDouble(userLongitude)), getLocationFromAddress(notification_dropLocation));
                }
            }
        }
    }

    /**
     * A suspended connection is reopened at once.
     */
    @Override
    public void onConnectionSuspended(int i) {
        mGoogleApiClient.connect();
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * Fetches route options from GMapV2Direction off the main thread, then sets the map margins to
     * 400/100 and clears the map. One second later it adds start and destination markers and the
     * route line, and fits the camera to both points with 100 px padding once the map reports it
     * has loaded. The loader is shown before the fetch and closed after the markers.
     */
    private void drawPolyLine(final LatLng startLatLng, final LatLng destLatLng) {

        new AsyncTask<Void, String, String>() {
            PolylineOptions rectLine;

            StringBuilder errorLog = new StringBuilder();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog.show();

            }

            @Override
            protected String doInBackground(Void... params) {
                try {
                    // If the fetch fails, rectLine stays null; the markers are still added, and
                    // the line step prints its own error.
                    rectLine = new GMapV2Direction().getDocument(startLatLng, destLatLng);

                } catch (Exception e) {
                    e.printStackTrace();
                    errorLog.append(e.toString());
                }
                return errorLog.toString();
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);


                try {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                            rl_map_lay.getLayoutParams();
                    params.setMargins(0, 400, 0, 100);
                    rl_map_lay.setLayoutParams(params);
                    googleMap.clear();


                    final LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    builder.include(startLatLng);
                    builder.include(destLatLng);
                    final CameraUpdate update;
                    update = CameraUpdateFactory.newLatLngBounds(builder.build(), 100);

                    new Handler().postDelayed(new Runnable
                            () {
                        @Override
                        public void run() {


                            googleMap.addMarker(new MarkerOptions().position(startLatLng).title("Start"));
                            googleMap.addMarker(new MarkerOptions().position(destLatLng).title("Destination"));
                            try {

                                googleMap.addPolyline(rectLine);
                                System.out.println("GoogleMap PolyLine : " + rectLine);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            isDrawPolyline = true;
                            dialog.dismiss();

                            // The camera fit is applied from the map-loaded callback, which
                            // replaces any such callback set earlier.
                            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                                @Override
                                public void onMapLoaded() {

                                    try {
                                        googleMap.animateCamera(update);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                        }
                    }, 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.execute();

    }

    /**
     * Returns at once for a null map or a null or empty list; otherwise animates to the list's
     * first point at zoom 10, facing north.
     */
    public void zoomRoute(GoogleMap googleMap, List<LatLng> lstLatLngRoute) {

        if (googleMap == null || lstLatLngRoute == null || lstLatLngRoute.isEmpty())
            return;

        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        for (LatLng latLngPoint : lstLatLngRoute)
            boundsBuilder.include(latLngPoint);

        boundsBuilder.build();


        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(lstLatLngRoute.get(0))
                .zoom(10)
                .bearing(0)
                .build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The call buttons set this flag, so returning from the dialer closes the loader once.
        if (userCalled) {
            dialog.dismiss();
            userCalled = false;
        }

    }

    /**
     * Stops this fragment's GPS updates and releases the API client, both started once the view was
     * made, so a replaced map no longer receives fixes or connections, nor stays referenced.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        if (mGoogleApiClient != null) {
            mGoogleApiClient.unregisterConnectionCallbacks(this);
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Posts deliveryboyDeclineOrder and clears orderOnProcess before the reply arrives. Either
     * status shows the server message and returns to the idle panel with an emptied, full-screen
     * map; status "1" also restores the home title.
     */
    private void btn_declineOrder() {
        orderOnProcess = false;
        dialog.show();
        Map<String, String> params = new HashMap<>();
        ApiCallback apiCallback = new ApiCallback<String>() {
            @Override
            public void success(String response) {
                if (response != null) {
                    try {
                        JSONObject object = new JSONObject(response);
                        dialog.dismiss();
                        if (object.optString("status").equals("1")) {

                            Global.customDialog(activity, object.optString("msg"));
                            googleMap.clear();

                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                                    rl_map_lay.getLayoutParams();
                            params.setMargins(0, 0, 0, 0);
                            rl_map_lay.setLayoutParams(params);

                            accept_rl.setVisibility(View.GONE);
                            available_rl.setVisibility(View.GONE);
                            pay_lay.setVisibility(View.GONE);
                            available_rl.setVisibility(View.VISIBLE);
                            iAmOnTheWay.setVisibility(View.GONE);

                            googleMap.clear();

                            try {
                                ((TextView) toolbar.findViewById(R.id.toolbar_tv)).setText(pageLanguageSetting.optString("dhome"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {

                            Global.customDialog(activity, object.optString("msg"));
                            googleMap.clear();

                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                                    rl_map_lay.getLayoutParams();
                            params.setMargins(0, 0, 0, 0);
                            rl_map_lay.setLayoutParams(params);

                            accept_rl.setVisibility(View.GONE);
                            available_rl.setVisibility(View.GONE);
                            pay_lay.setVisibility(View.GONE);
                            available_rl.setVisibility(View.VISIBLE);
                            iAmOnTheWay.setVisibility(View.GONE);

                            googleMap.clear();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        dialog.dismiss();
                        Global.customDialog(activity, Global.serverError + " " + e.getMessage());

                    }
                } else
                    Global.customDialog(activity, Global.serverError);
            }

            @Override
            public void failure(String error) {
                dialog.dismiss();
                try {
                    if (error.contains("ConnectException")) {
                        Global.showAlertDialogNoInternet(getActivity());
                    } else {
                        Global.customDialog(getActivity(), Global.serverError + "\n" + error);
                    }
                } catch (Exception e) {
                    Global.customDialog(getActivity(), error);
                }

            }
        };

        try {
            params.put("method", "deliveryboyDeclineOrder");
            params.put("deviceType", "android");
            params.put("deviceToken", deviceToken);
            params.put("appId", appId);
            params.put("pageId", Global.pageIdentifire);
            params.put("deliveryBoyId", deliveryBoyId);
            params.put("orderId", notification_orderId);
            params.put("lat", userLatitude);
            params.put("long", userLongitude);
            params.put("lang", lang);
        } catch (Exception e) {
            Log.e("deliveryboy", e.toString());
        }


        System.out.println("deliveryboyDeclineOrder : " + params.toString());
        makeHTTPRequest(Global.DURL, params, getActivity(), apiCallback);
    }

    /**
     * Configures a client with the global subscribe and publish keys and this device's ANDROID_ID
     * as its uuid, then adopts the global pubnubChannel.
     */
    private void initPubNub() {
        PNConfiguration pnConfiguration = new PNConfiguration();
        pnConfiguration.setSubscribeKey(subscribeKey);
        pnConfiguration.setPublishKey(publishKey);
        pnConfiguration.setUuid(getDeviceId());
        pubnub = new PubNub(pnConfiguration);

        channelName = pubnubChannel;
    }

    /**
     * Reads Settings.Secure.ANDROID_ID through the fragment's context, so the fragment must be
     * attached.
     */
    private String getDeviceId() {
        return Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Publishes a Gson object holding lat under "klt" and lng under "klg" to channelName
     * asynchronously; only replies without an error are logged.
     */
    private void publishData(String lat, String lng) {
        JsonObject json = new JsonObject();
        json.addProperty("klt", lat);
        json.addProperty("klg", lng);

        pubnub.publish()
                .message(json)
                .channel(channelName)
                .async(new PNCallback<PNPublishResult>() {
                    @Override
                    public void onResponse(PNPublishResult result, PNStatus status) {
                        if (!status.isError()) {
                            Log.i("onResponse:", status.toString());
                        }
                    }
                });
    }

    /**
     * Works like drawPolyLine but leaves the margins alone, shows no loader itself and centers on
     * the start point at zoom 18 instead of fitting both points. Null endpoints, which
     * getLocationFromAddress can return, skip drawing and only close the loader.
     */
    private void drawPolyLineNew(final LatLng startLatLng, final LatLng destLatLng) {

        new AsyncTask<Void, String, String>() {
            PolylineOptions rectLine;

            StringBuilder errorLog = new StringBuilder();

            @Override
            protected String doInBackground(Void... params) {
                try {
                    rectLine = new GMapV2Direction().getDocument(startLatLng, destLatLng);

                } catch (Exception e) {
                    e.printStackTrace();
                    errorLog.append(e.toString());

                    // A failed fetch closes the loader at once; onPostExecute still clears the map
                    // and adds the markers.
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
                return errorLog.toString();
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                if (startLatLng != null && destLatLng != null) {
                    try {

                        googleMap.clear();

                        final LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        builder.include(startLatLng);
                        builder.include(destLatLng);
                        final CameraUpdate update;
                        update = CameraUpdateFactory.newLatLngBounds(builder.build(), 100);

                        new Handler().postDelayed(new Runnable
                                () {
                            @Override
                            public void run() {

                                googleMap.addMarker(new MarkerOptions().position(startLatLng).title("Start"));
                                googleMap.addMarker(new MarkerOptions().position(destLatLng).title("Destination"));
                                try {

                                    googleMap.addPolyline(rectLine);
                                    System.out.println("GoogleMap PolyLine : " + rectLine);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                isDrawPolyline = true;

                                googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                                    @Override
                                    public void onMapLoaded() {
                                        try {

                                            // Once the map has loaded, the camera recenters on the
                                            // start point at zoom 18.
                                            googleMap.moveCamera(CameraUpdateFactory.newLatLng(startLatLng));
                                            CameraPosition cameraPosition = new CameraPosition.Builder()
                                                    .target(startLatLng)
                                                    .zoom(18)                   // Sets the zoom
                                                    .bearing(0)
                                                    .build();                   // Creates a CameraPosition from the builder
                                            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });

                                if (dialog != null) {
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                            }
                        }, 1000);
                    } catch (Exception e) {
                        e.printStackTrace();

                        if (dialog != null) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    }


                } else {
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
            }
        }.execute();

    }

    /**
     * Measures the view at its parent's exact width and unbounded height, grows it from 1 px to
     * that height, and sets WRAP_CONTENT at the end so later content can resize it. The duration
     * is the height in dp as milliseconds: 600 px at density 3 gives 200 ms.
     */
    public static void expand(final View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Shrinks the view from its last measured height and sets it GONE at the end; 300 px at
     * density 2 animates over 150 ms. expand remeasures the view and resets its height, so it can
     * reopen a collapsed view.
     */
    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

}
