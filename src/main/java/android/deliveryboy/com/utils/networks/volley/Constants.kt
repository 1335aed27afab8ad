/*
 * Holds shared Volley request settings and endpoint names. Two endpoints are relative script
 * names, while API_FACEBOOK_DATA_POST is a full URL.
 */
package android.deliveryboy.com.utils.networks.volley

object Constants {
    const val DEFAULT_MAX_RETRIES: Int = 0
    const val NETWORK_SOCKET_TIMEOUT: Int = 30000
    const val CONTENT_TYPE_JSON = "application/json"
    const val CHARSET = "utf-8"
    const val EMPTY_STRING = ""


    const val API_REGISTER_DEVICE = "Appypie.php"
    const val API_FACEBOOK_DATA_POST = "http://api.deliveryservice.example/webservices/Appypie.php"
    const val API_MANIFAST = "Manifast.php"

}
