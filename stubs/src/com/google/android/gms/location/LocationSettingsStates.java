// Stand-in for Google Play services' LocationSettingsStates (play-services-location): which
// location providers are usable.
package com.google.android.gms.location;

import android.content.Intent;

public final class LocationSettingsStates {
    /** The resolution here is the system's location settings screen, whose answer carries no states. */
    public static LocationSettingsStates fromIntent(Intent intent) {
        return null;
    }
}
