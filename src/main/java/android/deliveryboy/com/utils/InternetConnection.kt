package android.deliveryboy.com.utils

import android.content.Context
import android.net.ConnectivityManager

object InternetConnection {

    /** True when the device has a connected network. */
    @JvmStatic
    fun isInternetOn(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo?.isConnected == true
    }
}
