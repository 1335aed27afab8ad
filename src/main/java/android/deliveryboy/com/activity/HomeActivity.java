/*
 * HomeActivity is the main screen after login. It fills a navigation drawer header with the name,
 * phone and profile picture held in Global.loginResponseMap, and builds six drawer rows whose
 * positions decide which fragment is shown in content_frame. onCreate runs in a fixed order: it
 * sends the user to the splash screen if no login data is in memory, then builds the header and
 * drawer, then picks the first fragment. When the launch comes from a notification, the
 * HomeMapFragment is committed first and one of its layout methods, chosen by Global.orderStatus,
 * is called after a delay; onNewIntent repeats that routing for an instance that is already
 * running. The screen shares state with other code through the static fields context and
 * homeFragmentOpened, through HomeMapFragment.orderOnProcess and through Global, and the logout
 * row clears both preference stores and Global before opening Login.
 */
package android.deliveryboy.com.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.deliveryboy.com.R;
import android.deliveryboy.com.SplashActivity;
import android.deliveryboy.com.fcm.NotificationHelper;
import android.deliveryboy.com.fragments.ContactAdmin;
import android.deliveryboy.com.fragments.CurrentDeliveries;
import android.deliveryboy.com.fragments.DeliveryHistory;
import android.deliveryboy.com.fragments.HomeMapFragment;
import android.deliveryboy.com.fragments.ProfileNew;
import android.deliveryboy.com.utils.ApiCallback;
import android.deliveryboy.com.utils.CircleImageViewBorder;
import android.deliveryboy.com.utils.Global;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.text.TextUtilsCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeActivity extends AppCompatActivity {
    private DrawerLayout mDrawerLayout;
    /**
     * Static flag set to true when drawer row 0 shows the map and to false by rows 1 to 4; nothing
     * in this class reads it, so any consumer is elsewhere.
     */
    public static Boolean homeFragmentOpened = false;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    Toolbar toolbar;
    private final String image = "image";
    private final String COUNT = "count";
    /**
     * One icon per drawer row, in the same order as Items and mCount; the row-building loop reads
     * exactly six entries from each array, so all three must keep at least six items aligned by
     * index.
     */
    int[] mIcons = {R.drawable.image, R.drawable.image3, R.drawable.image4, R.drawable.image6
            , R.drawable.profile, R.drawable.image8};

    /**
     * Badge text for each drawer row, bound to R.id.count; every entry is empty here, so no row
     * shows a count.
     */
    String[] mCount = {"", "", "", "", "", ""};
    /**
     * Backing data for the drawer's SimpleAdapter; each map has the keys "text", "count" and
     * "image", and the image value is a drawable resource id written as a string, which
     * SimpleAdapter parses and sets on the ImageView.
     */
    private List<HashMap<String, String>> mList;

    private SimpleAdapter mAdapter;


    /**
     * Localized drawer labels whose index is the click position handled below: 0 home map, 1
     * current deliveries, 2 delivery history, 3 contact admin, 4 profile, 5 logout.
     */
    String[] Items;

    AQuery aQuery;

    /**
     * Set on a back press and reset to false by a Handler 3000 ms later; a second press inside
     * that window takes the early-exit branch in onBackPressed.
     */
    boolean doubleBackToExitPressedOnce = false;

    /**
     * Holds this activity once onCreate runs; the logout dialog, the default-preference clearing
     * and onNewIntent's cast to FragmentActivity all read it.
     */
    public static Context context;

    @SuppressLint("CommitPrefEdits")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);

        // Runs before any view work; the NotificationHelper object is not kept, so only its
        // constructor's effect matters.
        initNotificationChannel();

        // setStatusBarColor only takes effect while FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, so
        // the flag is added first; the color comes from the toolbar color passed through
        // Global.darker with 0.7f.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Global.darker(Global.ToolbarBGColor, 0.7f));
        }


        context = this;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // optString returns an empty string for a missing key, so the title can be blank; any
        // exception here is only logged and onCreate carries on.
        try {
            ((TextView) toolbar.findViewById(R.id.toolbar_tv)).setText(Global.pageLanguageSetting.optString("Dd_Home_Title"));
            ((TextView) toolbar.findViewById(R.id.toolbar_tv)).setTextColor(Global.ToolbartextColor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        toolbar.setBackgroundColor(Global.ToolbarBGColor);
        toolbar.setNavigationOnClickListener(v -> finish());
        // An empty login map means there is no session data in memory. The activity hands over to
        // SplashActivity and returns before any of the header or drawer code below reads the map.
        if (Global.loginResponseMap.size() == 0) {
            startActivity(new Intent(HomeActivity.this, SplashActivity.class));
            finish();
            return;
        }
        getTitle();

        mDrawerList = (ListView) findViewById(R.id.drawer_list);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        final TextView tv = (TextView) findViewById(R.id.title);
        final TextView mobile = (TextView) findViewById(R.id.mobile);
        // The header shows "first last" only when that string is shorter than 15 characters; for
        // example "Ann Lee" (7) is shown whole, while "Alexander Richardson" (20) falls back to
        // "Alexander".
        if (Global.loginResponseMap.containsKey("firstName")) {
            if ((Global.loginResponseMap.get("firstName") + " " + Global.loginResponseMap.get("lastName")).length() < 15) {
                tv.setText(Global.loginResponseMap.get("firstName") + " " + Global.loginResponseMap.get("lastName"));
            } else {
                tv.setText(Global.loginResponseMap.get("firstName"));

            }
        }
        // The phone is wrapped as "( number )"; an empty phone string hides the view entirely
        // instead of showing empty brackets.
        if (Global.loginResponseMap.containsKey("phone")) {
            mobile.setText("( " + Global.loginResponseMap.get("phone") + " )");
        }
        if (Global.loginResponseMap.get("phone").length() == 0) {
            mobile.setVisibility(View.GONE);
        }


        aQuery = new AQuery(HomeActivity.this);


        final CircleImageViewBorder profilePicView = (CircleImageViewBorder) findViewById(R.id.profile_pic);
        final ProgressBar img_pb = (ProgressBar) findViewById(R.id.img_pb);
        // The spinner stays visible until a bitmap arrives or until it is known that no picture
        // URL exists.
        img_pb.setVisibility(View.VISIBLE);
        try {
            if (Global.loginResponseMap.get("profilePic").length() > 0) {
                // The URL's "http:" is rewritten to "https:" before AQuery fetches it and decodes
                // it as a Bitmap.
                aQuery.ajax(Global.loginResponseMap.get("profilePic").replace("http:", "https:"), Bitmap.class, 0, new AjaxCallback<Bitmap>() {
                    @Override
                    public void callback(String url, Bitmap object, AjaxStatus status) {
                        super.callback(url, object, status);
                        if (object != null) {
                            // The image is forced to 300 by 300 pixels with filtering off, so a
                            // non-square picture is stretched rather than cropped.
                            Bitmap scaled = Bitmap.createScaledBitmap(object, 300, 300, false);
                            profilePicView.setImageBitmap(scaled);
                            img_pb.setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                img_pb.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Tapping the header picture closes the drawer and opens the profile in the same way as
        // drawer row 4, except that homeFragmentOpened is left unchanged.
        profilePicView.setOnClickListener(v -> {
            mDrawerLayout.closeDrawers();

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("ProfileNew");
            // A fragment already tagged "ProfileNew" is reused through replace; otherwise a new
            // one is added. The transaction goes on the back stack, so Back returns to the
            // previous screen.
            if (fragment == null) {
                ft.add(R.id.content_frame, new ProfileNew(), "ProfileNew");
            } else {
                ft.replace(R.id.content_frame, fragment, "ProfileNew");
            }

            ft.addToBackStack(null);
            ft.commit();
        });
        try {

            // Each label is read with optString, so a missing translation key gives an empty label
            // rather than an exception.
            Items = new String[]{Global.pageLanguageSetting.optString("Dd_Home_Title"), Global.pageLanguageSetting.optString("currenct_delivery_foodcourt"),
                    Global.pageLanguageSetting.optString("delivery_history_foodcourt"), Global.pageLanguageSetting.optString("contact_admin_foodcourt"),
                    Global.pageLanguageSetting.optString("dir_profile"), Global.pageLanguageSetting.optString("forum_logout")};

            mList = new ArrayList<>();


            // The loop bound of 6 matches the six labels, six icons and six counts, and builds one
            // row map per index.
            for (int i = 0; i < 6; i++) {
                HashMap<String, String> hm = new HashMap<>();
                hm.put("text", Items[i]);
                hm.put("count", mCount[i]);
                hm.put("image", Integer.toString(mIcons[i]));
                mList.add(hm);
            }

            // The arrays pair up by index: the "image" value goes to R.id.image, "text" to
            // R.id.text and "count" to R.id.count in drawers_layout.
            String[] from = {"image", "text", "count"};
            int[] to = {R.id.image, R.id.text, R.id.count};


            mAdapter = new SimpleAdapter(this, mList, R.layout.drawers_layout, from, to);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The toggle ties the drawer to the toolbar's indicator; its two overrides add menu
        // invalidation and a header refresh to the standard open and close handling.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close) {


            @Override
            public void onDrawerClosed(View view) {
                // Invalidating the menu makes the framework call onPrepareOptionsMenu again the
                // next time the menu is shown.
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Each time the drawer opens, the keyboard is hidden and the header is rebuilt
                // from loginResponseMap, so changes made to that map since onCreate appear without
                // recreating the activity.
                supportInvalidateOptionsMenu();
                Global.hideKeyBoard(findViewById(android.R.id.content), HomeActivity.this);

                try {
                    if (Global.loginResponseMap.get("profilePic").length() > 0) {
                        aQuery.ajax(Global.loginResponseMap.get("profilePic").replace("http:", "https:"), Bitmap.class, 0, new AjaxCallback<Bitmap>() {
                            @Override
                            public void callback(String url, Bitmap object, AjaxStatus status) {
                                super.callback(url, object, status);
                                try {
                                    // There is no null check here: a null bitmap makes
                                    // createScaledBitmap throw, and the catch then hides the
                                    // spinner.
                                    Bitmap scaled = Bitmap.createScaledBitmap(object, 300, 300, false);
                                    profilePicView.setImageBitmap(scaled);
                                } catch (Exception e) {
                                    img_pb.setVisibility(View.GONE);
                                }
                            }
                        });
                    } else {
                        img_pb.setVisibility(View.GONE);
                    }

                    if (Global.loginResponseMap.containsKey("firstName")) {
                        if ((Global.loginResponseMap.get("firstName") + " " + Global.loginResponseMap.get("lastName")).length() < 15) {
                            tv.setText(Global.loginResponseMap.get("firstName") + " " + Global.loginResponseMap.get("lastName"));
                        } else {
                            tv.setText(Global.loginResponseMap.get("firstName"));

                        }
                    }
                    if (Global.loginResponseMap.containsKey("phone")) {
                        mobile.setText("( " + Global.loginResponseMap.get("phone") + " )");
                    }
                    if (Global.loginResponseMap.get("phone").length() == 0) {
                        mobile.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    // Any failure while refreshing the header only hides the spinner; the drawer
                    // stays open and usable.
                    img_pb.setVisibility(View.GONE);
                }
            }
        };
        // The listener is registered before syncState so the indicator is drawn to match the
        // drawer's current open or closed state.
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerToggle.syncState();
        mDrawerList.setAdapter(mAdapter);
        // Rows 0 to 5 each open one screen. After any row is handled, the drawer is closed from
        // the edge that matches the locale's layout direction.
        mDrawerList.setOnItemClickListener((parent, view, position, id) -> {
            if (position == 0) {
                // The home row clears Global.orderStatus, the same field the notification routing
                // switches on. It swaps in a fresh map without adding to the back stack.
                Global.orderStatus ="";
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame, new HomeMapFragment(), "HomeMapFragment");
                ft.commit();
                homeFragmentOpened = true;
            }
            if (position == 1) {
                // Rows 1 to 4 share one pattern: reuse a fragment already registered under the tag
                // or add a new one, put the transaction on the back stack, and clear
                // homeFragmentOpened.
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("CurrentDeliveries");
                if (fragment == null) {
                    ft.add(R.id.content_frame, new CurrentDeliveries(), "CurrentDeliveries");
                } else {
                    ft.replace(R.id.content_frame, fragment, "CurrentDeliveries");
                }
                ft.addToBackStack(null);
                ft.commit();
                homeFragmentOpened = false;
            }
            if (position == 2) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("DeliveryHistory");
                if (fragment == null) {
                    ft.add(R.id.content_frame, new DeliveryHistory(), "DeliveryHistory");
                } else {
                    ft.replace(R.id.content_frame, fragment, "DeliveryHistory");
                }
                ft.addToBackStack(null);
                ft.commit();
                homeFragmentOpened = false;
            }
            if (position == 3) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("ContactAdmin");
                if (fragment == null) {
                    ft.add(R.id.content_frame, new ContactAdmin(), "ContactAdmin");
                } else {
                    ft.replace(R.id.content_frame, fragment, "ContactAdmin");
                }
                ft.addToBackStack(null);
                ft.commit();
                homeFragmentOpened = false;
            }
            if (position == 4) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("ProfileNew");
                if (fragment == null) {
                    ft.add(R.id.content_frame, new ProfileNew(), "ProfileNew");
                } else {
                    ft.replace(R.id.content_frame, fragment, "ProfileNew");
                }
                ft.addToBackStack(null);
                ft.commit();
                homeFragmentOpened = false;
            }
            else if (position == 5) {
                try {
                    // The logout confirmation cannot be dismissed by tapping outside or pressing
                    // Back; only Yes, which sends the logout request, or Cancel closes it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(Global.pageLanguageSetting.optString("sure_logout_foodcourt"))
                            .setCancelable(false)
                            .setPositiveButton(Global.pageLanguageSetting.optString("Yes"), (dialog, which) -> {
                                Global.hideKeyBoard(findViewById(android.R.id.content), HomeActivity.this);

                                ApiCallback<String> logoutCallback = new ApiCallback<String>() {
                                    @Override
                                    public void success(String s) {

                                        try {

                                            // On success the app's named preferences, then the
                                            // default preferences, then Global's in-memory state
                                            // are cleared, before this screen finishes and Login
                                            // starts.
                                            SharedPreferences.Editor preferences = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE).edit();
                                            preferences.clear().apply();
                                            final SharedPreferences.Editor preferencesMail = PreferenceManager.getDefaultSharedPreferences(HomeActivity.context).edit();
                                            preferencesMail.clear().apply();
                                            Global.clearAll();
                                            finish();
                                            startActivity(new Intent(HomeActivity.this, Login.class));
                                        } catch (Exception e) {

                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void failure(String error) {
                                        try {
                                            // An error string that contains "ConnectException" is
                                            // shown as the no-internet dialog; any other error is
                                            // shown after Global.serverError. If showing either
                                            // dialog throws, the raw error is shown through the
                                            // static context instead.
                                            if (error.contains("ConnectException")) {
                                                Global.showAlertDialogNoInternet(HomeActivity.this);
                                            } else {
                                                Global.customDialog(HomeActivity.this, Global.serverError + "\n" + error);
                                            }
                                        } catch (Exception e) {
                                            Global.customDialog(HomeActivity.context, error);
                                        }
                                    }
                                };

                                // The logout request names the app, page, delivery user and
                                // language, and also carries the last stored coordinates from
                                // Global.userLatitude and Global.userLongitude.
                                Map<String, String> map = new HashMap<>();
                                map.put("method", "deliveryBoyLogout");
                                map.put("appId", Global.appId);
                                map.put("pageId", Global.pageIdentifire);
                                map.put("deliveryBoyId", Global.deliveryBoyId);
                                map.put("lat", Global.userLatitude);
                                map.put("long", Global.userLongitude);
                                map.put("lang", Global.lang);
                                // The parameter map goes to Global.DURL, and the outcome comes
                                // back through logoutCallback's success or failure.
                                Global.makeHTTPRequest(Global.DURL, map, HomeActivity.this, logoutCallback);

                            })
                            .setNegativeButton(Global.pageLanguageSetting.optString("Cancel_hyp"), (dialog, which) -> dialog.cancel());
                    AlertDialog alert = builder.create();
                    alert.show();
                } catch (Exception e) {
                }
            }
            // In a right-to-left layout the drawer is closed from the right edge. Otherwise it is
            // closed from the start edge.
            if (TextUtilsCompat.getLayoutDirectionFromLocale(Global.localGetDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL) {
                mDrawerLayout.closeDrawer(Gravity.RIGHT);
            } else {
                mDrawerLayout.closeDrawer(GravityCompat.START);
            }
        });


        // A launch with "fromNotification" equal to "1" shows the map without a back-stack entry.
        // commit() only schedules the transaction, so the order step is applied 200 ms later: "1"
        // and "2" call firstNotificationData, "3" iamonthewayLay, "4" iamonthewaytodropLay and "5"
        // paymentLayout, and any other status does nothing.
        if (getIntent().getExtras() != null){
            if (getIntent().getExtras().getString("fromNotification").equals("1")) {
                HomeMapFragment homeMapFragment = new HomeMapFragment();
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame, homeMapFragment, "HomeMapFragment");
                ft.commit();
                new Handler().postDelayed(() -> {
                    switch (Global.orderStatus){
                        case "1":
                            homeMapFragment.firstNotificationData();
                            break;
                        case "2":
                            homeMapFragment.firstNotificationData();
                            break;
                        case "3":
                            homeMapFragment.iamonthewayLay();
                            break;
                        case "4":
                            homeMapFragment.iamonthewaytodropLay();
                            break;
                        case "5":
                            homeMapFragment.paymentLayout();
                            break;
                    }

                }, 200);
            }
            else {
                // A launch with any other extras behaves like a launch with none: a fresh map
                // fragment is shown and its transaction is put on the back stack.
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame, new HomeMapFragment(), "HomeMapFragment");
                ft.addToBackStack(null);
                ft.commit();
            }
        }else {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_frame, new HomeMapFragment(), "HomeMapFragment");
            ft.addToBackStack(null);
            ft.commit();
        }



    }

    /**
     * Results are only passed to the superclass, which still lets fragments that started the
     * request receive them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

    }

    /**
     * Permission results are only forwarded, so fragments that asked for permissions still get
     * their callbacks.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    private ActionBarDrawerToggle setupDrawerToggle() {
        return new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home item opens the drawer from the start edge, whatever the layout
        // direction.
        if (item.getItemId() == android.R.id.home) {
            mDrawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("onResume");
    }

    @Override
    public void onBackPressed() {
        // Within 3000 ms of an earlier press, Back runs the default handling and finishes at once.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            finish();
            return;
        }

        System.out.println("onBackPressed");
        // On the first press the flag is cleared before it is checked, so the check always passes
        // and finish() is called. The press also arms doubleBackToExitPressedOnce, which a Handler
        // clears after 3000 ms.
        HomeMapFragment.orderOnProcess = false;
		if (!HomeMapFragment.orderOnProcess) {
        	finish();
		}
        doubleBackToExitPressedOnce = true;
        new Handler().postDelayed(() -> doubleBackToExitPressedOnce = false, 3000);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static order flag here means a new HomeActivity does not start with a value
        // left over from this one.
        HomeMapFragment.orderOnProcess = false;

    }

    /**
     * Creates the app's notification setup through NotificationHelper; onCreate calls it before
     * any view work.
     */
    private void initNotificationChannel() {
        new NotificationHelper(HomeActivity.this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A notification that arrives while this activity is already running lands here instead of
        // in onCreate. The map fragment in content_frame, or a new one when another section is
        // showing, is committed, then the same orderStatus mapping with the same 200 ms delay is
        // applied.
        if(intent.getExtras().getString("fromNotification").equals("1")){
            // The fragment now in content_frame is looked up through the static context. If it is
            // already a HomeMapFragment it is reused, so any state it holds is kept; otherwise a
            // new map fragment is created.
            Fragment current = ((FragmentActivity) context).getSupportFragmentManager()
                    .findFragmentById(R.id.content_frame);
            HomeMapFragment homeMapFragment = current instanceof HomeMapFragment ? (HomeMapFragment) current : new HomeMapFragment();

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_frame, homeMapFragment, "HomeMapFragment");
            ft.addToBackStack(null);
            ft.commit();
            new Handler().postDelayed(() -> {
                if (Global.orderStatus.equals("1") || Global.orderStatus.equals("2")){
                    homeMapFragment.firstNotificationData();
                }
                else if (Global.orderStatus.equals("3")) {
                    homeMapFragment.iamonthewayLay();
                }
                else if (Global.orderStatus.equals("4")) {
                    homeMapFragment.iamonthewaytodropLay();
                }
                else if (Global.orderStatus.equals("5")) {
                    homeMapFragment.paymentLayout();
                }
            }, 200);

        }else {
            intent.getExtras().containsKey("orderStatus");
            System.out.print("sdfsdf");
        }
    }
}
