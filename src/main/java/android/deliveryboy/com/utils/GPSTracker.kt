package android.deliveryboy.com.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import androidx.core.content.ContextCompat

/**
 * Follows the device's position through Android's LocationManager (gps and network, whichever are
 * enabled) once location permission is granted; each fix keeps Global.userLatitude/userLongitude
 * current.
 */
class GPSTracker(private val context: Context) : LocationListener {
    private var location: Location? = null

    init {
        getLocation()
    }

    /** Starts (or renews) the updates when allowed and returns the latest known fix, if any. */
    fun getLocation(): Location? {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return location
        }
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            if (manager.isProviderEnabled(provider)) {
                manager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this, Looper.getMainLooper())
                if (location == null) {
                    manager.getLastKnownLocation(provider)?.let { onLocationChanged(it) }
                }
            }
        }
        return location
    }

    override fun onLocationChanged(location: Location) {
        this.location = location
        Global.userLatitude = location.latitude.toString()
        Global.userLongitude = location.longitude.toString()
    }

    companion object {
        private const val MIN_TIME_MS = 10000L
        private const val MIN_DISTANCE_M = 10f
    }
}
