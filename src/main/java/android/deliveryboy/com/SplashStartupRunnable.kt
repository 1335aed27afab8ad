/*
 * Runs the splash screen's first check. Without a network connection it shows a dialog whose OK
 * button closes the splash. With a connection it makes sure fine location permission is granted
 * before calling splash.sendParam. When permission has to be requested, sendParam is not called
 * here, and the result goes back to SplashActivity under PERMISSIONS_MAIN_ACCESS.
 */
package android.deliveryboy.com

import android.app.AlertDialog
import android.content.pm.PackageManager
import android.deliveryboy.com.utils.Global
import android.deliveryboy.com.utils.InternetConnection
import android.os.Build

import androidx.core.app.ActivityCompat

internal class SplashStartupRunnable(private val splash: SplashActivity) : Runnable {

    override fun run() {
        if (!InternetConnection.isInternetOn(splash)) {
            val alertDialog = AlertDialog.Builder(splash)
            // Setting Dialog Title
            alertDialog.setTitle(Global.appName)
            // Setting Dialog Message
            alertDialog.setMessage(Global.pageLanguageSetting.optString("Internet_Connectivity_Is_Not_Available"))
            // On pressing OK button
            alertDialog.setPositiveButton(
                Global.OK
            ) { dialog, which -> splash.finish() }
            // Showing Alert Message
            alertDialog.show()
        } else {
            // Runtime permission checks apply only above API 22 (LOLLIPOP_MR1); older versions
            // grant permissions at install time, so sendParam runs directly.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (ActivityCompat.checkSelfPermission(
                        splash,
                        android.Manifest.permission.ACCESS_FINE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    // Both fine and coarse location are requested, though only fine location is
                    // checked above.
                    ActivityCompat.requestPermissions(
                        splash,
                        arrayOf(
                            android.Manifest.permission.ACCESS_FINE_LOCATION,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION
                        ),
                        SplashActivity.PERMISSIONS_MAIN_ACCESS
                    )
                } else {
                    splash.sendParam()
                }
            } else {
                splash.sendParam()
            }
        }

    }
}
