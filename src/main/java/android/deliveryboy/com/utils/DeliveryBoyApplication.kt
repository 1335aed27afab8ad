/*
 * At app start, creates the shared GPSTracker in Global and installs a StrictMode VM policy built
 * with no options set.
 */
package android.deliveryboy.com.utils

import android.app.Application
import android.os.StrictMode

class DeliveryBoyApplication : Application() {

    override fun onCreate() {
        super.onCreate()

        Global.gps= GPSTracker(this)
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())

    }
}
