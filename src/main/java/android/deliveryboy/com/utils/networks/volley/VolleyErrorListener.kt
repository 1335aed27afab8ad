/*
 * Turns a Volley failure into a localized message by error type, then hands both to the subclass
 * through handleVolleyError. When no Context was given, errors are ignored.
 */
package android.deliveryboy.com.utils.networks.volley

import android.content.Context
import android.deliveryboy.com.R
import com.android.volley.AuthFailureError
import com.android.volley.NetworkError
import com.android.volley.NoConnectionError
import com.android.volley.ParseError
import com.android.volley.Response
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.VolleyError

abstract class VolleyErrorListener : Response.ErrorListener{
    private var context: Context? = null

    constructor(context: Context?){
        this.context= context
    }
    /**
     * With this constructor the context stays null, so onErrorResponse never calls
     * handleVolleyError.
     */
    constructor()
    override fun onErrorResponse(error: VolleyError) {
        if (context!=null){
            var errorMessage: String? = context!!.getString(R.string.error_request_failure)

            // In Volley, NoConnectionError extends NetworkError, so its branch must come before
            // NetworkError. Types that match no branch keep the generic request-failure text.
            when (error) {
                is TimeoutError -> {

                    errorMessage = if (context != null)
                        context!!.getString(R.string.error_network_timeout)
                    else null
                }
                is NoConnectionError -> errorMessage = if (context != null)
                    context!!.getString(R.string.error_no_connection)
                else null
                is AuthFailureError -> errorMessage = if (context != null)
                    context!!.getString(R.string.error_auth_failure)
                else null
                is ServerError -> errorMessage = if (context != null)
                    context!!.getString(R.string.error_server_failure)
                else null
                is NetworkError -> errorMessage = if (context != null) context!!.getString(R.string.error_network_failure)
                else null
                is ParseError -> errorMessage = if (context != null) context!!.getString(R.string.error_parsing_failure)
                else null
                is CustomError -> {
                    // This uses the error's own message, which may be null.
                    errorMessage = error.message
                }
            }

            handleVolleyError(error, errorMessage)

        }


    }

    abstract fun handleVolleyError(error: VolleyError, message: String?)

}
