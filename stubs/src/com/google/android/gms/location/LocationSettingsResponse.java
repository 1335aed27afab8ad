// Stand-in for Google Play services' LocationSettingsResponse (play-services-location): a
// successful SettingsClient.checkLocationSettings.
package com.google.android.gms.location;

public final class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
