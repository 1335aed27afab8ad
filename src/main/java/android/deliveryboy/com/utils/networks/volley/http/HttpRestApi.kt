/*
 * Declares request operations that each take a tag and a caching flag, sending parameters as a
 * JSON body, as a string map, or as headers.
 */
package android.deliveryboy.com.utils.networks.volley.http

import org.json.JSONObject

interface HttpRestApi {

    fun makeJsonHttpPostRequest(url: String, reqParams: JSONObject, reqTag: String, shouldCache: Boolean)

    fun makeStringHttpPostRequest(url: String, reqParams: Map<String, String>, reqTag: String, shouldCache: Boolean)

    fun makeDeviceTokenRequest(url: String, headers: HashMap<String, String>, reqTag: String, shouldCache: Boolean)

    fun makeHttpGetRequest(methodType: Int, url: String, reqTag: String, shouldCache: Boolean)

}
