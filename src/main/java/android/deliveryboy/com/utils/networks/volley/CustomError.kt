package android.deliveryboy.com.utils.networks.volley

import com.android.volley.VolleyError

/** A request error that carries its own message for the user (see VolleyErrorListener). */
class CustomError(message: String?) : VolleyError(message)
