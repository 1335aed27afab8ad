/*
 * Callback contract that reports each request's result, error or progress state together with the
 * string tag given to that request.
 */
package android.deliveryboy.com.utils.networks.volley.http

import com.android.volley.VolleyError

interface HttpResponseListener {

    fun <T> onSuccess(response: T, tag: String)

    fun <T> onError(error: VolleyError, message: String, tag: String)

    fun showProgress(isProgress: Boolean, tag: String)

}
