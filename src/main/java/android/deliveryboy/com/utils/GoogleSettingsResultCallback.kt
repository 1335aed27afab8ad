/*
 * Prints the outcome of the location settings check started by GoogleSettingsApi, taking no step
 * to resolve it.
 */
package android.deliveryboy.com.utils

import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.LocationSettingsStatusCodes

object GoogleSettingsResultCallback : ResultCallback<LocationSettingsResult> {

    override fun onResult(result: LocationSettingsResult) {
        val status = result.status
        // Status codes other than these three match no branch and print nothing.
        when (status.statusCode) {
            LocationSettingsStatusCodes.SUCCESS ->
                println("SUCCESS")
            LocationSettingsStatusCodes.RESOLUTION_REQUIRED ->
                println("LocationSettingsStatusCodes.RESOLUTION_REQUIRED")
            LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE ->
                println("SETTINGS_CHANGE_UNAVAILABLE")
        }
    }
}
