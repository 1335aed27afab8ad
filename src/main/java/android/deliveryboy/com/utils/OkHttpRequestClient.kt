package android.deliveryboy.com.utils

import android.app.Activity
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.Executor

/**
 * The one HTTP client of the app: form-encoded POSTs answered through an ApiCallback, and blocking
 * GETs.
 */
object OkHttpRequestClient {
    /**
     * One client for the whole app, so every call shares its connection pool and dispatcher
     * threads.
     */
    private val client = OkHttpClient()

    /** Posts the params and answers on the activity's UI thread. */
    @JvmStatic
    fun apiHitAsJsonRequest(activity: Activity, url: String, params: Map<String, String?>, callback: ApiCallback<String>) {
        post(url, params, callback, Executor { activity.runOnUiThread(it) })
    }

    /**
     * Posts the params form-encoded off the calling thread; deliver runs the answer: success with
     * the body, failure with the body of a non-2xx answer or with the exception's toString().
     */
    @JvmStatic
    fun post(url: String, params: Map<String, String?>, callback: ApiCallback<String>, deliver: Executor) {
        val form = FormBody.Builder()
        // A null value is sent as an empty field, so its key still reaches the server.
        params.forEach { (key, value) -> form.add(key, value ?: "") }
        val call = try {
            // Building the request throws IllegalArgumentException for a malformed url. That
            // failure is still handed to deliver instead of being thrown at the caller.
            client.newCall(Request.Builder().url(url).post(form.build()).build())
        } catch (e: IllegalArgumentException) {
            // A malformed url.
            deliver.execute { callback.failure(e.toString()) }
            return
        }
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                deliver.execute { callback.failure(e.toString()) }
            }

            override fun onResponse(call: Call, response: Response) {
                // The status alone picks the callback. A 404 page still reaches failure, as its
                // body text.
                val ok = response.isSuccessful
                val body = try {
                    // use closes the response, body included, even when string() throws.
                    response.use { it.body!!.string() }
                } catch (e: IOException) {
                    deliver.execute { callback.failure(e.toString()) }
                    return
                }
                deliver.execute { if (ok) callback.success(body) else callback.failure(body) }
            }
        })
    }

    /** Blocking GET of the url's body (null on failure); must not run on the main thread. */
    @JvmStatic
    fun readMapUrlAPI(url: String): String? {
        return try {
            // This blocks until the whole body is read. Any exception, a malformed url included,
            // ends as null.
            client.newCall(Request.Builder().url(url).build()).execute().use { it.body!!.string() }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
