/*
 * Runs off the main thread to load the app's manifest JSON and store it, along with its appId and
 * version, in Global. It reads a manifest file from the app's private files directory when
 * present, otherwise the bundled asset www/manifest.json, and retries the asset if parsing fails.
 * It then posts a getApp request carrying appId and prevVersion to Manifast.php under
 * webserviceUrl, and the reply goes to SplashApiCallback. A failure to build or send that request
 * is reported on the UI thread through UpdateJsonRunnable.
 */
package android.deliveryboy.com

import android.annotation.SuppressLint
import android.content.Context
import android.deliveryboy.com.utils.ApiCallback
import android.deliveryboy.com.utils.Global
import android.deliveryboy.com.utils.OkHttpRequestClient
import android.os.AsyncTask
import android.util.Log

import java.io.File
import java.io.FileInputStream
import java.util.HashMap

import org.apache.commons.io.IOUtils
import org.json.JSONObject

class UpdateJsonTask(internal val activity: SplashActivity, internal val context: Context, private val webserviceUrl: String) : AsyncTask<String, String, String>() {
    /**
     * Built from this task, so the reply handler can reach its activity and context.
     */
    var apiCallBack: ApiCallback<String> = SplashApiCallback(this)
    @SuppressLint("SdCardPath")
    override fun doInBackground(vararg params: String?): String {
        try {
            var json: String? = null
            // The path is fixed under /data/data for this package, inside a nested files/files
            // folder, and the file name there is manifast.json rather than the asset's
            // manifest.json.
            val path = "/data/data/" + context.packageName + "/files/files/"
            var file = File(path, "manifast.json")
            if (!file.exists()) {
                if (!file.exists()) {
                    Log.i("HomeActivity", "Reading json from assest")
                    json = Global.getJSONFromAsset(context, "www/manifest.json")
                } else {
                    Log.i("HomeActivity", "Reading json from document directory")
                    try {
                        val `is` = FileInputStream(file)
                        json = IOUtils.toString(`is`, "UTF-8")
                    } catch (e: Exception) {
                        e.printStackTrace()
                        json = ""
                    }

                }
            } else {
                try {
                    val `is` = FileInputStream(file)
                    // use closes the stream after reading. A read error leaves json as "", which
                    // JSONObject rejects, sending control to the asset fallback in the outer
                    // catch.
                    json = `is`.use { IOUtils.toString(it, "UTF-8") }
                } catch (e: Exception) {
                    e.printStackTrace()
                    json = ""
                }

            }

            Global.jsonObject = JSONObject(json)

            var innerJsonObject = Global.jsonObject.getJSONObject("appData")
            // optString gives "" for absent keys, so appId ends up as trimmed text or empty. The
            // trim drops spaces and control characters, and getJSONObject above throws when
            // appData is missing.
            Global.appId = if (innerJsonObject != null && innerJsonObject.has("appId") && innerJsonObject.optString("appId") != null) innerJsonObject.optString("appId").trim { it <= ' ' } else ""
            Global.prevVersion = if (innerJsonObject != null && innerJsonObject.has("version") && innerJsonObject.optString("version") != null) innerJsonObject.optString("version").trim { it <= ' ' } else ""
        } catch (e: Exception) {
            // Any failure on the file path, including a missing appData object, is retried with
            // the bundled asset. If that also fails, the error is only printed and execution moves
            // on to the request.
            e.printStackTrace()
            try {
                Log.i("HomeActivity", "Reading json from assest")
                val json = Global.getJSONFromAsset(context, "www/manifest.json")

                Global.jsonObject = JSONObject(json)

                var innerJsonObject = Global.jsonObject.getJSONObject("appData")
                Global.appId = if (innerJsonObject != null && innerJsonObject.has("appId") && innerJsonObject.optString("appId") != null) innerJsonObject.optString("appId").trim { it <= ' ' } else ""
                Global.prevVersion = if (innerJsonObject != null && innerJsonObject.has("version") && innerJsonObject.optString("version") != null) innerJsonObject.optString("version").trim { it <= ' ' } else ""

            } catch (e1: Exception) {
                e1.printStackTrace()
            }

        }
        try {
            var url = webserviceUrl +"Manifast.php"
            val params = HashMap<String, String>()
            params["method"] = "getApp"
            // Reads appData again from Global.jsonObject rather than the trimmed Global fields, so
            // the values sent are untrimmed. A missing appData throws here and is handled by the
            // catch below.
            params["appId"] = Global.jsonObject.getJSONObject("appData").optString("appId")
            params["prevVersion"] = Global.jsonObject.getJSONObject("appData").optString("version")

            OkHttpRequestClient.apiHitAsJsonRequest(activity, url, params, apiCallBack)

        } catch (e: Exception) {
            e.printStackTrace()
            // runOnUiThread lets UpdateJsonRunnable work with the UI, which doInBackground cannot
            // do from its worker thread.
            activity.runOnUiThread(UpdateJsonRunnable(this, e))
        }

        // Results reach the app through apiCallBack and Global, not through this return value.
        return ""
    }


}
