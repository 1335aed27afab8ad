package android.deliveryboy.com.fragments

import com.android.volley.Response
import com.android.volley.VolleyError

object ProfileNewMultipartRequestErrorListener : Response.ErrorListener {

    override fun onErrorResponse(error: VolleyError?) {
        // Throws a NullPointerException if Volley passes a null error; the response is read but
        // not used.
        val networkResponse = error!!.networkResponse

    }
}
