/*
 * Fetches driving directions between two points from the Google Directions web service and turns
 * the route points into a blue polyline. The request goes through OkHttpRequestClient,
 * PathJSONParser turns the JSON into lists of lat/lng maps, and the result is kept in the
 * polyLineOptions field, which is also what the method returns. Network, parse and point errors
 * are caught and printed rather than thrown.
 */
package android.deliveryboy.com.utils

import android.graphics.Color
import android.text.TextUtils
import android.util.Log
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.PolylineOptions
import org.json.JSONObject

class GMapV2Direction {
    var polyLineOptions: PolylineOptions? = null
    fun getDocument(start: LatLng, end: LatLng): PolylineOptions? {
        val units: String
        // Maps Global.units to the API's unit system: "mile" gives imperial, while "km" or any
        // other value gives metric.
        units = if (Global.units == "km") "metric" else if (Global.units == "mile") "imperial" else "metric"
        val url = ("https://maps.googleapis.com/maps/"
                + "api/directions/json?" + "origin=" + start.latitude + ","
                + start.longitude + "&destination=" + end.latitude + ","
                + end.longitude + "&sensor=false&units=" + units + "&mode=driving" + "&key=" + Global.mapkey
                + "&language=en")
        Log.i("GOOGLE URL Route", url)
        try {
            val response = OkHttpRequestClient.readMapUrlAPI(url)
            var jObject: JSONObject
            var routes: List<List<HashMap<String, String>>>? = null
            try {
                if (!TextUtils.isEmpty(response)) {
                    jObject = JSONObject(response)
                    val parser = PathJSONParser()
                    routes = parser.parse(jObject)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                // A null routes list is thrown and caught below, leaving polyLineOptions as it
                // was: null, or the result of an earlier call.
                if (routes == null) {
                    throw NullPointerException()
                } else if (!routes.isEmpty()) {
                    for (i in routes.indices) {
                        val pointsLatLng: ArrayList<LatLng?> = ArrayList()
                        // Each route gets a new PolylineOptions, so with two routes only the
                        // second route's points are returned.
                        polyLineOptions = PolylineOptions()
                        val point = routes[i]
                        for (j in point.indices) {
                            val hashMapPoint = point[j]
                            // Each point map must hold "lat" and "lng" as numeric strings;
                            // otherwise the catch below ends the loop.
                            val lat = hashMapPoint["lat"]!!.toDouble()
                            val lng = hashMapPoint["lng"]!!.toDouble()
                            val position = LatLng(lat, lng)
                            pointsLatLng.add(position)
                        }
                        polyLineOptions!!.addAll(pointsLatLng)
                        polyLineOptions!!.width(10f)
                        polyLineOptions!!.color(Color.BLUE)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return polyLineOptions
    }
}
