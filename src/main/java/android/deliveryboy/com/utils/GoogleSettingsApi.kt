/*
 * Connects a Google Play services client for location and asks whether the device's location
 * settings meet a high-accuracy request. The client is stored in Global.mGoogleApiClient for other
 * code to use, this object receives its connection callbacks, and the settings result goes to
 * GoogleSettingsResultCallback. The three connection callbacks only print their argument.
 */
package android.deliveryboy.com.utils

import android.content.Context
import android.os.Bundle
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest

class GoogleSettingsApi(context: Context?) : GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    init {
        Global.mGoogleApiClient = if (context != null) GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build() else null

        // A null context leaves the global client null, so this line then throws a
        // NullPointerException.
        Global.mGoogleApiClient!!.connect()

        val mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        val mLocationRequestHighAccuracy = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        // Both requests have the same high-accuracy priority, so the check asks for one
        // requirement twice.
        val builder = LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequestHighAccuracy)
                .addLocationRequest(mLocationRequest)

        val result = LocationServices.SettingsApi.checkLocationSettings(Global.mGoogleApiClient,
                builder.build())
        result.setResultCallback(GoogleSettingsResultCallback)
    }

    override fun onConnected(bundle: Bundle?) {
        println("Bundle $bundle")
    }


    override fun onConnectionSuspended(i: Int) {
        println("onConnectionSuspended $i")
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        println("ConnectionResult $connectionResult")
    }
}
