// Stand-in for Google Maps' UiSettings (play-services-maps): which map controls are on.
package com.google.android.gms.maps;

/**
 * These flags are only stored; no controls appear or change.
 */
public final class UiSettings {
    private boolean zoomControls;
    private boolean mapToolbar;
    private boolean compass;
    private boolean scrollGestures;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbar = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }
}
