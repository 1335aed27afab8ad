// Stand-in for Google Maps' CameraUpdateFactory (play-services-maps): camera moves, with the
// zoom of a box fitted to the map's size (256 dp world tiles, Mercator).
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition camera, View view) {
                return new CameraPosition(latLng, camera.zoom, camera.tilt, camera.bearing);
            }
        };
    }

    /**
     * The zoom is not clamped here, unlike the library's map, which keeps it within its minimum
     * and maximum.
     */
    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition camera, View view) {
                return new CameraPosition(camera.target, zoom, camera.tilt, camera.bearing);
            }
        };
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition camera, View view) {
                return position;
            }
        };
    }

    /** Fits bounds inside the map less padding px on each side; the map must have been laid out. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition camera, View view) {
                if (view.getWidth() == 0 || view.getHeight() == 0) {
                    throw new IllegalStateException("Map size can't be 0. Layout has not yet occurred for the map view.");
                }
                float density = view.getResources().getDisplayMetrics().density;
                double south = mercator(bounds.southwest.latitude);
                double north = mercator(bounds.northeast.latitude);
                // A box crossing the 180th meridian gives a negative span here; the library fits
                // such boxes across it.
                double worldsX = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
                double worldsY = (north - south) / (2 * Math.PI);
                double scale = Math.min((view.getWidth() - 2 * padding) / density / worldsX,
                        (view.getHeight() - 2 * padding) / density / worldsY);
                float zoom = (float) Math.min(21, Math.log(scale / 256) / Math.log(2));
                LatLng center = new LatLng(Math.toDegrees(Math.atan(Math.sinh((south + north) / 2))),
                        (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
                return new CameraPosition(center, zoom, camera.tilt, camera.bearing);
            }
        };
    }

    private static double mercator(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }
}
