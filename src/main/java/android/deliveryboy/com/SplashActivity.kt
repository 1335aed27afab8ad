/*
 * Runs the splash screen's start-up. It copies any notification extras from the launching intent
 * into Global, shows a progress dialog, prepares a fused location request, and then posts
 * SplashStartupRunnable after a short delay. Location work is gated by mRequestingLocationUpdates:
 * the permission result sets it, and onResume reads it to start a settings check followed by
 * updates on the main looper. The first location received, or one restored from saved state, is
 * written to Global as strings; it then triggers sendParam and removes further updates. sendParam
 * picks the service base URL from the bundled www/manifest.json and hands it to UpdateJsonTask,
 * while getPages sends a Page.php request through Global.makeHTTPRequest with SplashPagesCallback
 * as receiver.
 */
package android.deliveryboy.com

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentSender
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.deliveryboy.com.fcm.NotificationView
import android.deliveryboy.com.utils.DProgressDialog
import android.deliveryboy.com.utils.Global
import android.graphics.Color
import android.location.Location
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat

import com.androidquery.AQuery
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.iid.FirebaseInstanceId

import java.io.IOException
import java.text.DateFormat
import java.util.Date
import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

class SplashActivity : Activity() {
    /**
     * Progress dialog created and shown in onCreate; any failure while building it is only
     * printed, leaving this null.
     */
    internal var dialog: Dialog? = null

    internal var context: Activity? = null
    internal var splash: ImageView? = null
    /**
     * Request parameters for getPages; the same map is reused across calls, so keys persist
     * between requests.
     */
    internal var pageParams: MutableMap<String, String> = HashMap()
    internal var response = ""
    internal var aQuery: AQuery? = null

    /**
     * Delay in milliseconds before SplashStartupRunnable runs.
     */
    private val SPLASH_TIME_OUT = 100
    internal var notificationView: NotificationView? = null
    private var mFusedLocationClient: FusedLocationProviderClient? = null
    private var mSettingsClient: SettingsClient? = null
    private var mLocationRequest: LocationRequest? = null
    private var mLocationSettingsRequest: LocationSettingsRequest? = null
    private var mLocationCallback: LocationCallback? = null
    /**
     * Latest location from the callback or from saved state; once non-null, every updateUI call
     * writes it to Global and calls sendParam again.
     */
    private var mCurrentLocation: Location? = null
    /**
     * Nullable, but onCreate sets it to false before onResume can read it with !!, so it is never
     * null when read. True means the PERMISSIONS_MAIN_ACCESS grant arrived and updates may be
     * started and later removed.
     */
    private var mRequestingLocationUpdates: Boolean? = null

    private var mLastUpdateTime: String? = null


    /**
     * Defaults to false, in which case onStart only logs; only when set to true does onStart
     * request fine and coarse location under PERMISSIONS_MAIN_ACCESS.
     */
    var flag: Boolean? = false


    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.splash_lay)
        // Below API 26 the screen is locked to portrait in code.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        context = this@SplashActivity
        aQuery = AQuery(context)


        splash = findViewById(R.id.splash) as ImageView?
        splash?.setBackgroundResource(R.drawable.splash)

        splash?.setScaleType(ImageView.ScaleType.CENTER_CROP)

        // Extras are present when the activity is opened from a notification; they are copied
        // first so that later screens can read them from Global.
        if (intent.extras != null) {
            handleNotification()
        }

        try {
            dialog = DProgressDialog.progressDialog(this@SplashActivity, Global.loaderMsg)
            dialog?.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }



        // These defaults must be set before updateValuesFromBundle, which may overwrite them from
        // saved state, and before onResume dereferences mRequestingLocationUpdates.
        mRequestingLocationUpdates = false
        mLastUpdateTime = ""
        updateValuesFromBundle(savedInstanceState)
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context as Activity)
        mSettingsClient = LocationServices.getSettingsClient(context as Activity)
        // Order matters: buildLocationSettingsRequest dereferences mLocationRequest with !!, so
        // createLocationRequest must run before it.
        createLocationCallback()
        createLocationRequest()
        buildLocationSettingsRequest()



        // The first start-up step (connection, then location permission) runs after SPLASH_TIME_OUT.
        Handler().postDelayed(SplashStartupRunnable(this), SPLASH_TIME_OUT.toLong())
    }

    /**
     * Each extra is copied in its own try block, so a failure on one key falls back to an empty
     * string for that field alone and the rest are still copied. Bundle.getString returns null for
     * a missing key rather than throwing.
     */
    private fun handleNotification() {
        // The "settings" value is only logged.
        if (intent.extras!!.getString("settings") != null) {
            Log.i("data", intent.extras!!.getString("settings")!!)
        }
        try {
            Global.notification_message = intent.extras!!.getString("message")
        } catch (e: Exception) {
            e.printStackTrace()
            Global.notification_message = ""
        }

        try {
            Global.notification_orderId = intent.extras!!.getString("orderId")
        } catch (e: Exception) {
            Global.notification_orderId = ""
        }

        try {
            Global.senderMobileNumber = intent.extras!!.getString("senderMobileNumber")
        } catch (e: Exception) {
            Global.senderMobileNumber = ""
        }

        try {
            Global.recieverMobileNumber = intent.extras!!.getString("recieverMobileNumber")
        } catch (e: Exception) {
            Global.recieverMobileNumber = ""
        }

        try {
            Global.notification_price = intent.extras!!.getString("price")
        } catch (e: Exception) {
            Global.notification_price = ""
        }

        try {
            Global.notification_dropLocation = intent.extras!!.getString("drop")
        } catch (e: Exception) {
            Global.notification_dropLocation = ""
        }

        try {
            Global.notification_pickupLocation = intent.extras!!.getString("pickup")
        } catch (e: Exception) {
            Global.notification_pickupLocation = ""
        }

        try {
            Global.distanceToTravel = intent.extras!!.getString("distanceToTravel")
        } catch (e: Exception) {
            Global.distanceToTravel = ""
        }
        try {
            Global.orderStatus = intent.extras!!.getString("orderStatus")
        } catch (e: Exception) {
            Global.orderStatus = ""
        }
        try {
            Global.senderName = intent.extras!!.getString("senderName")
        } catch (e: Exception) {
            Global.senderName = ""
        }

        try {
            Global.recieverName = intent.extras!!.getString("recieverName")
        } catch (e: Exception) {
            Global.recieverName = ""
        }
        try {
            Global.notificationPaymentLabel = intent.extras!!.getString("paymentLabel")
        } catch (e: Exception) {
            Global.notificationPaymentLabel = ""
        }
        try {
            Global.notificationPaymentMethod = intent.extras!!.getString("paymentMethod")
        } catch (e: Exception) {
            Global.notificationPaymentMethod = ""
        }
        try {
            if (Global.orderStatus == "1" || Global.orderStatus == "2") {
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Restores only the keys present, so any key the bundle lacks keeps its onCreate default. A
     * restored location is pushed through updateUI at once, which can call sendParam before any
     * new location arrives.
     */
    private fun updateValuesFromBundle(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            if (savedInstanceState.keySet().contains(KEY_REQUESTING_LOCATION_UPDATES)) {
                mRequestingLocationUpdates = savedInstanceState.getBoolean(
                    KEY_REQUESTING_LOCATION_UPDATES)
            }

            if (savedInstanceState.keySet().contains(KEY_LOCATION)) {
                mCurrentLocation = savedInstanceState.getParcelable<Location>(KEY_LOCATION)
            }

            if (savedInstanceState.keySet().contains(KEY_LAST_UPDATED_TIME_STRING)) {
                mLastUpdateTime = savedInstanceState.getString(KEY_LAST_UPDATED_TIME_STRING)
            }
            updateUI()
        }
    }
    private fun createLocationRequest() {
        // Asks for high-accuracy locations every 5000 ms, accepting them as often as every 2500 ms
        // (5000 / 2) when other clients produce them.
        mLocationRequest = LocationRequest()

        mLocationRequest!!.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS)

        mLocationRequest!!.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS)

        mLocationRequest!!.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
    }



    private fun createLocationCallback() {
        // Each result replaces the current location and records the local time of day;
        // updateLocationUI then removes the updates if mRequestingLocationUpdates is still true.
        mLocationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                super.onLocationResult(locationResult)

                // locationResult is asserted non-null, so a null result throws here.
                mCurrentLocation = locationResult!!.lastLocation
                mLastUpdateTime = DateFormat.getTimeInstance().format(Date())
                updateLocationUI()
            }
        }
    }


    /**
     * Checks the device location settings against mLocationSettingsRequest first; updates are
     * requested only if that check succeeds.
     */
    private fun startLocationUpdates() {
        val locationSettingsResponseTask = mSettingsClient!!.checkLocationSettings(mLocationSettingsRequest)

        // Listeners registered with an Activity are removed when it stops, so a result arriving
        // after onStop is not delivered here.
        locationSettingsResponseTask.addOnSuccessListener(context as Activity, object : OnSuccessListener<LocationSettingsResponse> {
            override fun onSuccess(locationSettingsResponse: LocationSettingsResponse) {
                Log.i(TAG, "All location settings are satisfied. :::::: ")

                // Success listeners run on the main thread, so Looper.myLooper() is the main
                // looper and location callbacks also arrive there.
                mFusedLocationClient!!.requestLocationUpdates(mLocationRequest,
                    mLocationCallback!!, Looper.myLooper())
                updateUI()
            }
        }).addOnFailureListener(context as Activity) { e ->
            val statusCode = (e as ApiException).statusCode
            // The failure is cast to ApiException, and only two status codes are handled; any
            // other code falls through to updateUI alone. RESOLUTION_REQUIRED opens the system
            // dialog under REQUEST_CHECK_SETTINGS. SETTINGS_CHANGE_UNAVAILABLE clears the flag, so
            // onResume stops calling startLocationUpdates.
            when (statusCode) {
                LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                    Log.i(TAG, "Location settings are not satisfied. Attempting to upgrade location settings ")
                    try {
                        val rae = e as ResolvableApiException
                        rae.startResolutionForResult(this@SplashActivity, REQUEST_CHECK_SETTINGS)
                    } catch (sie: IntentSender.SendIntentException) {
                        Log.i(TAG, "PendingIntent unable to execute request.")
                    }

                }
                LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                    val errorMessage = "Location settings are inadequate, and cannot be fixed here. Fix in Settings."
                    Log.e(TAG, errorMessage)
                    Toast.makeText(this@SplashActivity, errorMessage, Toast.LENGTH_LONG).show()
                    mRequestingLocationUpdates = false
                }
            }

            updateUI()
        }
    }


    private fun updateUI() {
        updateLocationUI()
    }


    private fun updateLocationUI() {
        // Does nothing while no location has been received or restored.
        if (mCurrentLocation != null) {
            // Coordinates are stored as strings in Global.
            Global.userLatitude = mCurrentLocation!!.latitude.toString()
            Global.userLongitude = mCurrentLocation!!.longitude.toString()
            sendParam()
            // Must run before the flag is cleared below, because stopLocationUpdates returns early
            // once the flag is false.
            stopLocationUpdates()
            mRequestingLocationUpdates = false
            Log.i(TAG, "updateLocationUI ::::: mRequestingLocationUpdates false")
        }
    }

    /**
     * Wraps the single request so checkLocationSettings compares the device settings against its
     * high-accuracy priority.
     */
    private fun buildLocationSettingsRequest() {
        val builder = LocationSettingsRequest.Builder()
        builder.addLocationRequest(mLocationRequest!!)
        mLocationSettingsRequest = builder.build()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only PERMISSIONS_MAIN_ACCESS, requested from onStart, sets the flag. A grant only arms
        // it: updates begin at the next onResume, which follows the closing of the permission
        // dialog.
        if (requestCode == PERMISSIONS_MAIN_ACCESS) {
            if (hasAllPermissionsGranted(grantResults)) {
                mRequestingLocationUpdates = true

            } else {
                // When the request is denied on API 23 or later and fine location is still
                // missing, the dialog pointing to app settings is shown instead of asking again.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        try {

                            askPermission()

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    } else {
                        println("inner else")
                    }
                } else {
                    println("else")
                }
            }
        } else {
            // Other request codes, including REQUEST_PERMISSIONS_REQUEST_CODE from
            // requestPermissions, only re-check the permission and discard the result.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
            }
        }
    }

    /**
     * A failure while reading the message from the manifest's languageSetting, or while setting
     * the icon, is swallowed so the dialog still shows; optString gives an empty message when the
     * key is absent. OK opens this app's details page in system settings.
     */
    fun askPermission() {

        try {
            val alertDialog = AlertDialog.Builder(this).create()
            alertDialog.setTitle("Need permission !")
            try {

                alertDialog.setMessage(JSONObject(Global.getJSONFromAsset(this, "www/manifest.json")!!).getJSONObject("languageSetting").optString("permission_required_msg"))
            } catch (e: Exception) {
            }

            try {
                alertDialog.setIcon(R.drawable.fail)
            } catch (e: Exception) {
            }

            alertDialog.setButton(Global.OK, DialogInterface.OnClickListener { dialog, which -> startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName))) })
            alertDialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * An empty array returns true, so an interrupted request, which Android reports with no
     * results, counts as granted. For [GRANTED, DENIED] the loop returns false at the second
     * entry.
     */
    fun hasAllPermissionsGranted(grantResults: IntArray): Boolean {
        for (grantResult in grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false
            }
        }
        return true
    }


    /**
     * Fills pageParams, then sends it to Page.php through Global.makeHTTPRequest with
     * SplashPagesCallback as receiver.
     */
    fun getPages() {
        try {

            // The request parameters accumulate in the shared pageParams map, so repeated calls
            // overwrite these same keys.
            pageParams.put("method", "getPages")

            pageParams.put("appId", Global.appId)
            pageParams.put("pageIdentifire", Global.pageIdentifire)

        } catch (e: Exception) {

            Log.e("UpdateJSON ", e.toString())
        }

        val getPages = SplashPagesCallback(this)


        // The base URL choice mirrors sendParam: the V2 address plus "Page.php" when webserviceUrl
        // contains the V2 host, otherwise reseller plus "/webservices/Page.php". Only
        // JSONException is caught, so a null manifest read that fails the !! assertion throws out
        // of this method.
        try {
            if (JSONObject(Global.getJSONFromAsset(this, "www/manifest.json")!!).getJSONObject("appData").optString("webserviceUrl").contains("https://api-v2.example")) {
                Global.makeHTTPRequest(JSONObject(Global.getJSONFromAsset(this, "www/manifest.json")!!).getJSONObject("appData").optString("webserviceUrlV2AWS") + "Page.php", pageParams, this, getPages)
            } else {
                Global.makeHTTPRequest(JSONObject(Global.getJSONFromAsset(this, "www/manifest.json")!!).getJSONObject("appData").optString("reseller") + "/webservices/Page.php", pageParams, this, getPages)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }



    // Chooses the service base URL from the bundled manifest, then refreshes it
     fun sendParam() {
        // Every failure here, including a null manifest read, is caught and printed.
        try {
            if (JSONObject(Global.getJSONFromAsset(this, "www/manifest.json")!!).getJSONObject("appData").optString("webserviceUrl").contains("https://api-v2.example")) {
                Global.URL = JSONObject(Global.getJSONFromAsset(this, "www/manifest.json")!!).getJSONObject("appData").optString("webserviceUrlV2AWS")
                Global.DURL = Global.URL + "Demanddelivery.php"
            } else {
                Global.URL = JSONObject(Global.getJSONFromAsset(this, "www/manifest.json")!!).getJSONObject("appData").optString("webserviceUrl")
                Global.DURL = Global.URL.replace("/v2/", "") + "/Demanddelivery.php"

            }
            // The task receives Global.URL, so it must be assigned above before this call.
            UpdateJSON(Global.URL, this)
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }


    /**
     * Creates a new UpdateJsonTask for each call, passing this activity, the given context and the
     * base URL.
     */
    fun UpdateJSON(webserviceUrl: String, context: Context) {
        val updateJSONTask = UpdateJsonTask(this, context, webserviceUrl)
        updateJSONTask.execute()
    }


    /**
     * The indefinite snackbar stays until it is dismissed or its action is tapped.
     */
    private fun showSnackbar(mainTextStringId: Int, actionStringId: Int,
                             listener: View.OnClickListener) {
        Snackbar.make(findViewById(android.R.id.content), getString(mainTextStringId), Snackbar.LENGTH_INDEFINITE)
            .setAction(getString(actionStringId), listener).show()
    }

    private fun stopLocationUpdates() {
        // When updates were requested, the completion listener clears the flag whether the removal
        // succeeded or failed.
        if (!mRequestingLocationUpdates!!) {
            Log.d(TAG, "stopLocationUpdates: updates never requested, no-op.")
            return
        }


        mFusedLocationClient!!.removeLocationUpdates(mLocationCallback!!)
            .addOnCompleteListener(context as Activity, OnCompleteListener<Void> { task -> mRequestingLocationUpdates = false })
    }


    override fun onResume() {
        super.onResume()
        // If the flag is false but permission is granted, neither branch runs. If permission is
        // missing, requestPermissions runs on every resume.
        if (mRequestingLocationUpdates!! && checkPermissions()) {
            startLocationUpdates()
        } else if (!checkPermissions()) {
            requestPermissions()
        }

        // Runs on every resume, so a location already held is written to Global again and
        // sendParam runs again.
        updateUI()
    }

    override fun onPause() {
        super.onPause()

    }

    override fun onStart() {
        super.onStart()


        // flag is dereferenced with !!, so setting it to null would throw here.
        if (flag!!) {

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                        arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), PERMISSIONS_MAIN_ACCESS)
                } else {
                    Log.i("sendParam", "")
                }
            } else {
                Log.i("sendParam", "")
            }
        } else {

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Log.i("sendParam", "")
            }
        }

    }

    /**
     * When a rationale is due, only the styled snackbar is shown and no request is made on this
     * pass. Otherwise fine location is requested under REQUEST_PERMISSIONS_REQUEST_CODE, and
     * onRequestPermissionsResult does not act on that result.
     */
    private fun requestPermissions() {
        val shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(
            this, android.Manifest.permission.ACCESS_FINE_LOCATION)

        if (shouldProvideRationale) {
            Log.i(TAG, "Displaying permission rationale to provide additional context.")
            val snackbar = Snackbar.make(findViewById(android.R.id.content), R.string.permission_rationale, Snackbar.LENGTH_LONG).setAction("Action", null)
            snackbar.setActionTextColor(Color.BLUE)
            val snackbarView = snackbar.view
            snackbarView.setBackgroundColor(Color.LTGRAY)
            // Reaches the snackbar's own text view by its Material id to enlarge and recolour the
            // rationale text.
            val textView = snackbarView.findViewById(R.id.snackbar_text) as TextView
            textView.setTextColor(Color.BLUE)
            textView.textSize = 28f
            snackbar.show()
        } else {
            Log.i(TAG, "Requesting permission")

            ActivityCompat.requestPermissions(this@SplashActivity,
                arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION),
                REQUEST_PERMISSIONS_REQUEST_CODE)
        }
    }


    private fun checkPermissions(): Boolean {
        val permissionState = ActivityCompat.checkSelfPermission(this,
            Manifest.permission.ACCESS_FINE_LOCATION)

        return permissionState == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Returns Global.deviceToken at once. When a stored id exists, it is stored again and
     * returned. When the stored id is empty, the token is fetched on a background thread, and the
     * returned value is the empty one read before that fetch completes.
     */
    fun registerGCM(): String {
        Global.deviceToken = Global.getRegistrationId(this)
        if (TextUtils.isEmpty(Global.deviceToken)) {
            object : AsyncTask<String, String, String>() {
                override fun doInBackground(vararg args: String): String {
                    try {
                        Global.deviceToken = FirebaseInstanceId.getInstance().getToken(getString(R.string.gcm_sender_id), "FCM")
                        Log.i(TAG, "Device Token received")
                        // An empty token from Firebase is stored as an empty string; an exception
                        // leaves the previous value and is only printed.
                        if (Global.deviceToken.length == 0) {
                            Global.storeRegistrationId(this@SplashActivity, "")
                        } else {
                            Global.storeRegistrationId(this@SplashActivity, Global.deviceToken)
                        }
                    } catch (ex: IOException) {
                        ex.printStackTrace()

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    return ""
                }
            }.execute()
        } else {
            Global.storeRegistrationId(this@SplashActivity, Global.deviceToken)
        }
        return Global.deviceToken
    }

    /**
     * The new intent's extras are read and discarded: handleNotification is not called and
     * getIntent keeps returning the original intent, so Global is not updated from it.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        intent.extras
    }

    /**
     * The request codes keep the three flows apart: 4548 for onStart's request, 34 for
     * requestPermissions and 1 for the settings resolution dialog. The KEY_ strings are the bundle
     * keys that updateValuesFromBundle looks for.
     */
    companion object {
        private val TAG = SplashActivity::class.java.simpleName
        internal var PERMISSIONS_MAIN_ACCESS = 4548
        private var REQUEST_PERMISSIONS_REQUEST_CODE = 34
        private var REQUEST_CHECK_SETTINGS = 1
        private var UPDATE_INTERVAL_IN_MILLISECONDS: Long = 5000
        private var FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2
        private var KEY_REQUESTING_LOCATION_UPDATES = "requesting-location-updates"
        private var KEY_LOCATION = "location"
        private var KEY_LAST_UPDATED_TIME_STRING = "last-updated-time-string"
    }
}
