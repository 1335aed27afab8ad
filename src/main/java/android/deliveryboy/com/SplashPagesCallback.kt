/*
 * Handles the server reply to the splash screen's page-data request. A reply with a "status" key
 * is treated as an error and shown in a dialog. Any other reply is copied key by key into
 * Global.pageResponseMap, then parsed into language strings, toolbar and button colours and unit
 * settings kept on Global. After that, a saved email in the "MY_PREFS_NAME" preferences leads to
 * an automatic deliveryBoyLogin request handled by LoginApiCallBack; otherwise the Login activity
 * is started and the splash closes. Exceptions that escape the parsing are routed to failure,
 * which dismisses the splash dialog and shows an error.
 */
package android.deliveryboy.com

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.deliveryboy.com.activity.Login
import android.deliveryboy.com.utils.ApiCallback
import android.deliveryboy.com.utils.Global
import android.graphics.Color
import android.provider.Settings
import android.text.TextUtils
import android.util.Log

import java.util.HashMap
import java.util.Locale

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SplashPagesCallback(internal val splash: SplashActivity) : ApiCallback<String> {

    override fun success(json1: String?) {
        try {
            // JSONObject throws JSONException on null or non-JSON text; that reaches the outer
            // catch and ends in failure.
            val response = JSONObject(json1)
            // Only a reply carrying "status" is treated as an error report; page data is expected
            // without that key.
            if (response.has("status")) {
                // A "failure" status shows the server's msg; any other status value is unexpected,
                // so the raw reply is shown instead.
                if (response["status"] == "failure") {
                    Global.customDialog(splash.context, response.optString("msg"))
                } else {
                    println()
                    Global.customDialog(splash.context, "uneven server response else \n$json1")
                }
            } else {
                try {
                    // Every top-level entry is stored as a string, so nested objects and arrays
                    // become JSON text that the lines below parse again with JSONObject or
                    // JSONArray.
                    val itr = response.keys()
                    while (itr.hasNext()) {
                        val key = itr.next()
                        val value = response.optString(key)
                        Global.pageResponseMap[key] = value
                    }

                    // Both keys must be present and hold JSON objects; a missing key throws
                    // NullPointerException, which the outer catch reports as a failure.
                    Global.pageLanguageSetting = JSONObject(Global.pageResponseMap["languageSetting"]!!)
                    Global.pageStyleAndNavigation =
                        JSONObject(Global.pageResponseMap.get("styleAndNavigation")!!)
                    // appData is read from Global.jsonObject, not from this reply, so that object
                    // must already be filled before this callback runs; getJSONObject throws when
                    // appData is missing.
                    Global.appName = Global.jsonObject.getJSONObject("appData").optString("appName")
                    Global.lang = Global.jsonObject.getJSONObject("appData").optString("lang")
                    // serverError is the prefix for the messages shown by failure and by the
                    // JSONException handler below, so it must be set before either can run
                    // usefully.
                    Global.serverError =
                        Global.pageLanguageSetting.optString("Internet_Connectivity_Is_Not_Available")
                    Global.OK = Global.pageLanguageSetting.optString("ok_mcom")
                    Global.registerFoodcourt =
                        Global.pageLanguageSetting.optString("register_foodcourt")
                    Global.fPass = Global.pageLanguageSetting.optString("forgot_password_food")

                    Global.ddOrderDetail = Global.pageLanguageSetting.optString("ddOrderDetail")


                    Global.loaderMsg = Global.pageLanguageSetting.optString("loader")
                    Global.mapkey = Global.jsonObject.optString("googlePlacesApiKey")

                    // Each optional setting sits in its own try block, so a bad or missing value
                    // only logs a stack trace and leaves the earlier Global value in place without
                    // stopping the rest of the setup.
                    try {
                        Global.ToolbarBGColor = Global.getObjColor(
                            JSONObject(Global.jsonObject.optString("appData"))
                                .optString("headerBarBackgroundColor")
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }


                    try {
                        // For example, a distanceunit of "KM" is stored as "km"; lower-casing uses
                        // the device's default locale.
                        Global.units =
                            JSONObject(Global.pageResponseMap["generalSetting"]!!).optString("distanceunit")
                                .toLowerCase(Locale.getDefault())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }


                    try {
                        // publishKey and subscribeKey both come from the pubnubsetting object
                        // inside generalSetting; getString throws when a key is absent, which
                        // leaves that field unchanged.
                        Global.publishKey =
                            JSONObject(Global.pageResponseMap["generalSetting"]).optJSONObject("pubnubsetting")
                                .getString("publishKey")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    try {
                        Global.subscribeKey =
                            JSONObject(Global.pageResponseMap["generalSetting"]!!).optJSONObject("pubnubsetting")
                                .getString("subscribeKey")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }


                    // All four values share one try block, so the first colour that fails to parse
                    // also skips every assignment after it, including headerBackNav.
                    try {
                        Global.ToolbartextColor =
                            Color.parseColor(
                                JSONObject(Global.jsonObject.optString("appData")).optString(
                                    "headerBarTextColor"
                                )
                            )
                        Global.ToolbarIconcolor =
                            Color.parseColor(
                                JSONObject(Global.jsonObject.optString("appData")).optString(
                                    "headerBarIconColor"
                                )
                            )
                        Global.ToolbartextColor =
                            Color.parseColor(
                                JSONObject(Global.jsonObject.optString("appData")).optString(
                                    "headerBarTextColor"
                                )
                            )

                        Global.ToolbarBackNavIcon =
                            JSONObject(Global.jsonObject.optString("appData")).optString(
                                "headerBackNav"
                            )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }


                    // Not guarded: an empty or non-colour entry makes Color.parseColor throw
                    // IllegalArgumentException, which escapes the JSONException handler and is
                    // reported by the outer catch. For button, index 2 is the background and
                    // index 3 the text colour; for secondaryButton, index 0 is the background and
                    // 1 the text colour.
                    Global.firstBtnBgColorTextcolor =
                        Color.parseColor(
                            JSONArray(
                                JSONObject(Global.pageResponseMap["styleAndNavigation"]!!).optString(
                                    "button"
                                )
                            ).optString(3)
                        )
                    Global.firstBtnBgColor =
                        Color.parseColor(
                            JSONArray(
                                JSONObject(Global.pageResponseMap["styleAndNavigation"]!!).optString(
                                    "button"
                                )
                            ).optString(2)
                        )
                    Global.secondBtnBgColor =
                        Color.parseColor(
                            JSONArray(
                                JSONObject(Global.pageResponseMap["styleAndNavigation"]!!).optString(
                                    "secondaryButton"
                                )
                            ).optString(0)
                        )
                    Global.secondBtnBgColorTextcolor =
                        Color.parseColor(
                            JSONArray(
                                JSONObject(Global.pageResponseMap["styleAndNavigation"]!!).optString(
                                    "secondaryButton"
                                )
                            ).optString(1)
                        )


                    // A non-empty saved email is taken as a sign of an earlier login, so the
                    // stored credentials are sent again.
                    val prefs = splash.getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE)
                    if (prefs.getString("email", "") != "") {
                        val email = prefs.getString("email", "")
                        val pass = prefs.getString("pass", "")
                        val param = HashMap<String, String>()
                        //GCM Register
                        Global.deviceToken = Global.getRegistrationId(splash)
                        if (TextUtils.isEmpty(Global.deviceToken)) {
                            Global.deviceToken = splash.registerGCM()
                            Log.d("RegisterActivity", "GCM RegId: " + Global.deviceToken)
                        }

                        param["method"] = "deliveryBoyLogin"
                        param["appId"] = Global.appId
                        param["pageId"] = Global.pageIdentifire
                        param["lat"] = Global.userLatitude
                        param["long"] = Global.userLongitude
                        // The trim predicate removes the space and every character below it, such
                        // as tabs and newlines, from both ends of each credential.
                        param["email"] = email!!.trim { it <= ' ' }
                        param["password"] = pass!!.trim { it <= ' ' }
                        param["deviceType"] = "android"
                        param["deviceToken"] = Global.deviceToken
                        param["deviceName"] = Global.getDeviceName()
                        // deviceId is the platform's per-device ANDROID_ID read from secure
                        // settings.
                        param["deviceId"] =
                            Settings.Secure.getString(
                                splash.contentResolver, Settings.Secure.ANDROID_ID
                            )
                        param["lang"] = Global.lang
                        param["checkLogin"] = "1"

                        // The password entry is filtered out of a copy of the map before logging,
                        // while the request itself still carries it.
                        Log.i("Login param : ", "" + param.filterKeys { it != "password" }.toString())
                        // LoginApiCallBack gets this callback, the saved email and password, and
                        // the request map, and handles the login reply.
                        val call = LoginApiCallBack(this, email, pass, param)
                        Global.makeHTTPRequest(Global.DURL, param, splash, call)
                    } else {
                        // The registration id is fetched on this path as well, so
                        // Global.deviceToken is filled before the Login screen opens.
                        Global.deviceToken = Global.getRegistrationId(splash)
                        if (TextUtils.isEmpty(Global.deviceToken)) {
                            Global.deviceToken = splash.registerGCM()
                            Log.d("RegisterActivity", "GCM RegId: " + Global.deviceToken)

                        }

                        // The splash dialog is dismissed before leaving; splash.context is cast to
                        // Activity for finish, so it must be one, and finishing removes the splash
                        // from the back stack.
                        splash.dialog?.dismiss()
                        splash.context?.startActivity(Intent(splash.context, Login::class.java))
                        (splash.context as Activity).finish()
                    }
                } catch (e: JSONException) {
                    // Only JSON errors are handled here, showing serverError plus the message;
                    // other exceptions, such as a NullPointerException or a colour parse error
                    // from above, reach the outer catch and go through failure.
                    e.printStackTrace()
                    splash.dialog?.dismiss()
                    Global.customDialog(splash.context, Global.serverError + " \n" + e.message)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // failure receives the exception's toString, which begins with the exception class
            // name.
            failure(e.toString())
        }
    }

    /**
     * Also called from the outer catch in success with the exception text; it always dismisses the
     * splash dialog first.
     */
    override fun failure(errorString: String?) {
        try {
            splash.dialog?.dismiss()
            // The no-internet alert is chosen by substring, so text such as
            // "java.net.ConnectException: ..." selects it; any other text is shown below
            // serverError.
            if (errorString!!.contains("ConnectException")) {
                Global.showAlertDialogNoInternet(splash)
            } else {
                Global.customDialog(splash, """${Global.serverError}
$errorString""")
            }
        } catch (e: Exception) {
            // If showing either dialog throws, the raw error text is shown through splash.context
            // instead.
            Global.customDialog(splash.context, errorString)
        }
    }

}
