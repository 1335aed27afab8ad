/*
 * Picks a manifest JSON (the cached copy, the bundled asset, or the server response), stores it in
 * Global.jsonObject, and then reads it into Global fields. success() caches a usable response on
 * disk and passes its own exceptions to failure() as text. failure() either rebuilds the same
 * Global state from the asset or shows an error dialog. Each path that completes sets
 * Global.jsonObject first and calls task.activity.getPages() last, so pages are built from the
 * manifest that was chosen.
 */
package android.deliveryboy.com

import android.deliveryboy.com.utils.ApiCallback
import android.deliveryboy.com.utils.Global
import android.util.Log

import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileWriter
import java.io.IOException

import org.apache.commons.io.IOUtils
import org.json.JSONObject

/**
 * Callback for the manifest update request; every path ends by filling Global from a manifest JSON
 * and calling task.activity.getPages(), except the non-"same_version" failure path and a manifest
 * that can't be read, which only show a dialog.
 */
class SplashApiCallback(private val task: UpdateJsonTask) : ApiCallback<String> {

    override fun success(response: String?) {
        try {
            Log.i("UpdateJSON ", response)

            // A literal "null" response means no new manifest: use the cached file or the bundled asset
            if (response.equals("null\n", ignoreCase = true)) {
                // This is the same folder and file name the response branch writes to, so a later
                // "null" response reads back the last manifest that was stored.
                val folder = "/data/data/" + task.context.packageName + "/files/files/"
                val f = File(folder, "manifast.json")
                var content = ""
                if (f.exists()) {
                    try {
                        // If reading fails, content stays "" and JSONObject("") throws, which the
                        // outer catch reports as a failure, so getPages() is never reached.
                        content = FileInputStream(f).use { IOUtils.toString(it, "UTF-8") }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } else if (!f.exists()) {
                    Log.i("HomeActivity", "Reading json from assest")
                    // The !! throws if the asset can't be loaded, and the outer catch turns that
                    // into a failure() call.
                    content = Global.getJSONFromAsset(task.context, "www/manifest.json")!!
                } else {
                    Log.i("HomeActivity", "Reading json from document directory")
                    try {
                        content = IOUtils.toString(FileInputStream(f), "UTF-8")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
                // Global.jsonObject is replaced on every branch: here from the cached file or the
                // asset, below from the asset on a "failure" status or from the response.
                Global.jsonObject = JSONObject(content)
            } else {
                // A body that is not JSON, such as a plain-text error, throws here and reaches
                // failure() through the outer catch.
                val json = JSONObject(response)
                // optString gives "" when status is absent, so only an explicit "failure" value
                // selects the asset. Any other object is treated as a new manifest.
                if (json.optString("status") == "failure") {
                    Log.i("HomeActivity", "Reading json from assest")
                    Global.jsonObject = JSONObject(Global.getJSONFromAsset(task.context, "www/manifest.json"))
                } else {
                    val folder = "/data/data/" + task.context.packageName + "/files/files/"
                    val f = File(folder, "manifast.json")
                    try {
                        // The folder and file are created before the first write. FileWriter
                        // without an append flag truncates, so each new response replaces the
                        // cached copy.
                        if (!f.exists()) {
                            val dir = f.parentFile
                            dir!!.mkdirs()
                            f.createNewFile()
                        }
                        val file = f.absoluteFile
                        val fileWriter: FileWriter?
                        val bufferedWriter: BufferedWriter?
                        fileWriter = FileWriter(file)
                        bufferedWriter = BufferedWriter(fileWriter)
                        bufferedWriter.write(response)
                        bufferedWriter.close()
                    } catch (i: IOException) {
                        i.printStackTrace()
                        Log.e("error", "file writting error $i")
                    }

                    Global.jsonObject = JSONObject(response)
                }
            }

            try {
                // getJSONObject and getJSONArray throw when "appData" or "home" is missing, which
                // sends control to the catch below.
                val appDataJson = Global.jsonObject.getJSONObject("appData")
                Log.e("UpdateJSON ", "New Version : " + appDataJson.optString("version"))
                // The trim with it <= ' ' strips spaces and control characters from both ends. A
                // missing key yields "".
                Global.appId = if (appDataJson != null && appDataJson.has("appId") && appDataJson.optString("appId") != null) appDataJson.optString("appId").trim { it <= ' ' } else ""
                Global.prevVersion = if (appDataJson != null && appDataJson.has("version") && appDataJson.optString("version") != null) appDataJson.optString("version").trim { it <= ' ' } else ""
                val home = Global.jsonObject.getJSONArray("home")
                // Each match overwrites Global.pageIdentifire, so if several entries, top-level or
                // inside folders, have pageid "demanddelivery", the last one scanned wins.
                for (j in 0 until home.length()) {
                    val obj = home.getJSONObject(j)
                    val pageid = obj.optString("pageid")
                    if (pageid.equals("demanddelivery", ignoreCase = true)) {
                        Global.pageIdentifire = obj.optString("pageIdentifierBecon")

                    } else if (pageid.equals("folder", ignoreCase = true)) {
                        // A folder entry without folderPages throws here, which stops the loop and
                        // moves control to the catch block.
                        val folderpages = obj.getJSONArray("folderPages")
                        for (k in 0 until folderpages.length()) {
                            val folderobj = folderpages.getJSONObject(k)
                            val pageIdF = folderobj.optString("pageid")
                            if (pageIdF.equals("demanddelivery", ignoreCase = true)) {
                                Global.pageIdentifire = folderobj.optString("pageIdentifierBecon")
                            }
                        }
                    } else {
                        Log.e("last else", "for pageid");
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()



                // This retry scans only top-level entries, so a malformed folder entry can't stop
                // the identifier from being set. A value set by the first pass before it threw
                // stays unless a later match overwrites it. If appData or home is missing, this
                // throws again and success() ends in failure().
                val appDataJson = Global.jsonObject.getJSONObject("appData")
                Global.appId = if (appDataJson != null && appDataJson.has("appId") && appDataJson.optString("appId") != null) appDataJson.optString("appId").trim { it <= ' ' } else ""
                Global.prevVersion = if (appDataJson != null && appDataJson.has("version") && appDataJson.optString("version") != null) appDataJson.optString("version").trim { it <= ' ' } else ""
                val home = Global.jsonObject.getJSONArray("home")
                for (j in 0 until home.length()) {
                    val obj = home.getJSONObject(j)
                    val pageid = obj.optString("pageid")
                    if (pageid.equals("demanddelivery", ignoreCase = true)) {
                        Global.pageIdentifire = obj.optString("pageIdentifierBecon")

                    }

                }

            }


            // optString returns "" when currencyFormat is absent.
            Global.currencyFormat = Global.jsonObject.optString("currencyFormat")
            task.activity.getPages()
        } catch (e: Exception) {
            e.printStackTrace()
            failure(e.toString())
        }

    }

    /**
     * success() calls this with e.toString(). The !! on error throws when the message is null.
     */
    override fun failure(error: String?) {

        //Check error is same version or not
        if (error!!.contains("same_version")) {
            Log.e("failure", "same_version")
            try {
                val json_offline = Global.getJSONFromAsset(task.context, "www/manifest.json")
                Global.jsonObject = JSONObject(json_offline!!)
                val appDataJson = Global.jsonObject.getJSONObject("appData")
                Log.e("UpdateJSON ", "New Version : " + appDataJson.optString("version"))
                Global.appId = if (appDataJson != null && appDataJson.has("appId") && appDataJson.optString("appId") != null) appDataJson.optString("appId").trim { it <= ' ' } else ""
                Global.prevVersion = if (appDataJson != null && appDataJson.has("version") && appDataJson.optString("version") != null) appDataJson.optString("version").trim { it <= ' ' } else ""
                val home = Global.jsonObject.getJSONArray("home")
                for (j in 0 until home.length()) {
                    val obj = home.getJSONObject(j)
                    val pageid = obj.optString("pageid")
                    if (pageid.equals("demanddelivery", ignoreCase = true)) {
                        Global.pageIdentifire = obj.optString("pageIdentifierBecon")

                    } else if (pageid.equals("folder", ignoreCase = true)) {
                        val folderpages = obj.getJSONArray("folderPages")
                        for (k in 0 until folderpages.length()) {
                            val folderobj = folderpages.getJSONObject(k)
                            val pageIdF = folderobj.optString("pageid")
                            if (pageIdF.equals("demanddelivery", ignoreCase = true)) {
                                Global.pageIdentifire = folderobj.optString("pageIdentifierBecon")
                            }
                        }
                    } else {
                        Log.e("last else", "for pageid")
                    }
                }
                Global.currencyFormat = Global.jsonObject.optString("currencyFormat")
                task.activity.getPages()
            } catch (e1: Exception) {
                e1.printStackTrace()
                // If the asset failed to parse, Global.jsonObject still holds the previous
                // manifest, and this retry reads that one, scanning top-level entries only.
                try {
                    val appDataJson = Global.jsonObject.getJSONObject("appData")
                    Global.appId = if (appDataJson != null && appDataJson.has("appId") && appDataJson.optString("appId") != null) appDataJson.optString("appId").trim { it <= ' ' } else ""
                    Global.prevVersion = if (appDataJson != null && appDataJson.has("version") && appDataJson.optString("version") != null) appDataJson.optString("version").trim { it <= ' ' } else ""
                    val home = Global.jsonObject.getJSONArray("home")
                    for (j in 0 until home.length()) {
                        val obj = home.getJSONObject(j)
                        val pageid = obj.optString("pageid")
                        if (pageid.equals("demanddelivery", ignoreCase = true)) {
                            Global.pageIdentifire = obj.optString("pageIdentifierBecon")

                        }

                    }
                    Global.currencyFormat = Global.jsonObject.optString("currencyFormat")
                    task.activity.getPages()

                } catch (e2: Exception) {
                    // When the retry also fails, no dialog is shown and getPages() is not called.
                    e2.printStackTrace()
                }

            }

        } else {
            try {
                if (task.activity.dialog != null) {
                    task.activity.dialog!!.dismiss()
                }
                // Error text containing "ConnectException" selects the no-internet alert. Any
                // other text shows Global.serverError followed by the raw error.
                if(error.contains("ConnectException")){
                    Global.showAlertDialogNoInternet(task.activity)
                }else {
                    Global.customDialog(task.activity, Global.serverError + "\n" + error)
                }
            } catch (e: Exception) {
                // If showing a dialog on the activity throws, the raw error is shown using the
                // task's context instead.
                Global.customDialog(task.context, error)

            }

        }

    }
}
