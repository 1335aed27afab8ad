package android.deliveryboy.com.fragments

import android.deliveryboy.com.utils.Global
import com.android.volley.Response
import com.android.volley.VolleyError

class ProfileNewMultipartRequestErrorListener(private val profile: ProfileNew) : Response.ErrorListener {

    override fun onErrorResponse(error: VolleyError?) {
        // Throws a NullPointerException if Volley passes a null error; the response is read but
        // not used. The loader is closed and the error shown, as for the other requests.
        val networkResponse = error!!.networkResponse
        profile.dialog?.dismiss()
        Global.showRequestFailure(profile.activity, error.toString())

    }
}
