// Stand-in for Google Maps' CameraUpdate (play-services-maps): a change of the camera.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
    CameraUpdate() {
    }

    /** The camera after this change, on a map shown in view. */
    abstract CameraPosition apply(CameraPosition camera, View view);
}
