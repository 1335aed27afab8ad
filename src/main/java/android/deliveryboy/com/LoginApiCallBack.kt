/*
 * Handles the server's reply to a login request made from the splash screen, through the success
 * and failure methods of ApiCallback. When status is "1", success copies every field of the "data"
 * object into Global.loginResponseMap as strings. It then saves the credentials in the
 * "MY_PREFS_NAME" preferences, dismisses the splash dialog and opens HomeActivity. Any other
 * status clears stored preferences and Global state and opens Login instead. Both paths finish the
 * splash activity, and any exception while parsing or navigating is sent to failure, which shows
 * either a no-internet alert or a server-error dialog.
 */
package android.deliveryboy.com

import android.content.Context
import android.deliveryboy.com.activity.HomeActivity
import android.deliveryboy.com.activity.Login
import android.deliveryboy.com.utils.ApiCallback
import android.deliveryboy.com.utils.Global
import android.content.Intent
import android.preference.PreferenceManager
import android.widget.Toast

import java.util.HashMap

import org.json.JSONObject

/**
 * name and pass are stored only after a successful login, and param is only printed on the logout
 * path; outer supplies the splash screen whose dialog, intent and context every branch uses.
 */
internal class LoginApiCallBack(private val outer: SplashPagesCallback, private val name: String, private val pass: String, private val param: HashMap<*, *>) : ApiCallback<String> {

    override fun success(json1: String?) {
        try {
            val response = JSONObject(json1)
            try {
                // optString returns an empty string when "status" is absent, so a missing status
                // takes the logout branch rather than throwing.
                if (response.optString("status") == "1") {
                    val data = response.getJSONObject("data")
                    val jsonIteratorKeys = data.keys()
                    while (jsonIteratorKeys.hasNext()) {
                        val jsonObjectKey = jsonIteratorKeys.next()
                        // optString turns numbers and nested objects into text, and a key left
                        // over from an earlier login is overwritten but never removed.
                        val jsonObjectValue = data.optString(jsonObjectKey)
                        Global.loginResponseMap[jsonObjectKey] = jsonObjectValue
                    }

                    val editor = outer.splash.getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE).edit()
                    editor.putString("email", name)
                    editor.putString("pass", pass)
                    editor.apply()
                    val bar = outer.splash.dialog
                    if (bar != null) {
                        bar.dismiss()
                    }
                    println("MAP" + Global.loginResponseMap)
                    // Read only after the loop has filled the map; it is null when the response
                    // had no deliveryBoyId key.
                    Global.deliveryBoyId = Global.loginResponseMap["deliveryBoyId"]

                    val i = Intent(outer.splash, HomeActivity::class.java)
                    // fromNotification becomes "1" only when the launch intent carries an orderId
                    // longer than one character, such as "12". A one-character id gives "0", and
                    // extras without an orderId add no flag at all.
                    if (outer.splash.getIntent().getExtras() != null) {
                        val b = outer.splash.getIntent().getExtras()
                                ?: throw NullPointerException()
                        val orderId = b.getString("orderId")
                        orderId?.let {
                            if (orderId.length > 1) {
                                i.putExtra("fromNotification", "1")
                            } else {
                                i.putExtra("fromNotification", "0")
                            }
                        }
                    } else {
                        i.putExtra("fromNotification", "0")

                    }

                    outer.splash.startActivity(i)
                    outer.splash.finish()
                } else {
                    // Both the named and the default preference files are cleared, along with
                    // Global, so no saved email or password remains after a rejected login.
                    outer.splash.getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE).edit().clear().apply()
                    val mPrefs = PreferenceManager.getDefaultSharedPreferences(outer.splash.context as Context)
                    mPrefs.edit().clear().apply()
                    Global.clearAll()
                    val bar = outer.splash.dialog
                    if (bar != null) {
                        bar.dismiss()
                    }
                    println("LOGOUT : $param")
                    println("LOGOUT : $response")
                    // Prefixing "" makes the message a String, so a missing msg shows an empty
                    // toast.
                    Toast.makeText(outer.splash, "" + response.optString("msg"), Toast.LENGTH_SHORT).show()
                    outer.splash.startActivity(Intent(outer.splash, Login::class.java))
                    outer.splash.finish()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                failure(e.toString())
            }

        } catch (e: Exception) {
            // This outer catch also covers the JSONObject constructor, so malformed input reaches
            // failure the same way as errors inside either branch.
            e.printStackTrace()
            failure(e.toString())
        }

    }

    override fun failure(error: String?) {
        try {
            outer.splash.dialog?.dismiss()
            // Matching on "ConnectException" works because success passes e.toString(), which
            // starts with the exception class name. A null error throws here and lands in the
            // catch, which shows the dialog with that null message.
            if (error!!.contains("ConnectException")) {
                Global.showAlertDialogNoInternet(outer.splash)
            } else {
                Global.customDialog(outer.splash, Global.serverError + "\n" + error)
            }
        } catch (e: Exception) {
            Global.customDialog(outer.splash.context as Context, error)
        }

    }

}
