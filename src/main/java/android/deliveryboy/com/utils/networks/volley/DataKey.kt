/*
 * Holds the field names read from top-level JSON responses.
 */
package android.deliveryboy.com.utils.networks.volley

object DataKey {
    // Json response keys
    const val JSON_RESPONSE_STATUS_KEY = "status"
    const val JSON_RESPONSE_MESSAGE_KEY = "msg"
    const val JSON_RESPONSE_CODE_KEY = "code"
    const val JSON_RESPONSE_DATA_KEY = "data"
    const val JSON_RESPONSE_RESULT_KEY = "result"
}
