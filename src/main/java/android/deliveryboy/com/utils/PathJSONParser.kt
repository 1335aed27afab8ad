/*
 * Turns a directions JSON answer into routes, each a list of maps with "lat" and "lng" strings.
 * parse walks routes, then legs, then steps, and passes each step's encoded polyline to
 * decodePoly, which returns absolute points in degrees. parse appends those points in order, so
 * all legs and steps of one route end up in one flat path.
 */
package android.deliveryboy.com.utils

import org.json.JSONObject

/** Reads a directions answer: each route as its points, from the steps' encoded polylines. */
class PathJSONParser {

    /**
     * A missing routes, legs, steps, polyline or points key makes the JSONObject getters throw
     * JSONException. An empty routes array gives an empty list.
     */
    fun parse(jObject: JSONObject): List<List<HashMap<String, String>>> {
        val routes = ArrayList<List<HashMap<String, String>>>()
        val jRoutes = jObject.getJSONArray("routes")
        for (i in 0 until jRoutes.length()) {
            val path = ArrayList<HashMap<String, String>>()
            val jLegs = jRoutes.getJSONObject(i).getJSONArray("legs")
            for (j in 0 until jLegs.length()) {
                val jSteps = jLegs.getJSONObject(j).getJSONArray("steps")
                for (k in 0 until jSteps.length()) {
                    val points = jSteps.getJSONObject(k).getJSONObject("polyline").getString("points")
                    for (point in decodePoly(points)) {
                        path.add(hashMapOf("lat" to point[0].toString(), "lng" to point[1].toString()))
                    }
                }
            }
            routes.add(path)
        }
        return routes
    }

    /** The encoded polyline algorithm: zig-zag deltas in 5-bit chunks, 1e5 degrees. */
    private fun decodePoly(encoded: String): List<DoubleArray> {
        val poly = ArrayList<DoubleArray>()
        var index = 0
        var lat = 0
        var lng = 0
        while (index < encoded.length) {
            val delta = IntArray(2)
            for (c in 0..1) {
                var shift = 0
                var result = 0
                var b: Int
                do {
                    // Each char minus 63 is a 6-bit value. Its low 5 bits are data, added lowest
                    // chunk first, and bit 0x20 says that another chunk follows.
                    b = encoded[index++].code - 63
                    result = result or ((b and 0x1f) shl shift)
                    shift += 5
                } while (b >= 0x20)
                // Zig-zag decoding: an odd result is negative, so 3 gives (3 shr 1).inv() = -2,
                // while 4 gives 2.
                delta[c] = if (result and 1 != 0) (result shr 1).inv() else result shr 1
            }
            // Values are deltas from the previous point, so lat and lng keep running totals. A
            // total of 3850000 becomes 38.5 degrees.
            lat += delta[0]
            lng += delta[1]
            poly.add(doubleArrayOf(lat / 1E5, lng / 1E5))
        }
        return poly
    }
}
