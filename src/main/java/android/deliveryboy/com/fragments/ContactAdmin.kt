/*
 * A fragment with a subject-and-comment form that sends the signed-in user's message to the
 * server. onCreateView sets the localized toolbar title, hints and button styling from Global, and
 * wires the submit button to Submit by name through AQuery. Submit checks both fields and
 * connectivity, then posts a contactAdmin request carrying user details from
 * Global.loginResponseMap. The callback hands the parsed JSON to responseWebservice, which on
 * status "1" clears the form and swaps the content frame to HomeMapFragment. The progress dialog
 * made in onCreateView is shown before the request and dismissed on every outcome.
 */
package android.deliveryboy.com.fragments

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.deliveryboy.com.R
import android.deliveryboy.com.utils.ApiCallback
import android.deliveryboy.com.utils.DProgressDialog
import android.deliveryboy.com.utils.Global
import android.deliveryboy.com.utils.InternetConnection
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.androidquery.AQuery
import com.google.android.material.textfield.TextInputLayout

import java.util.HashMap

class ContactAdmin : Fragment() {

    /**
     * Bound to the inflated view in onCreateView; Submit and responseWebservice read the fields
     * through it, so both need onCreateView to have run.
     */
    var aQuery: AQuery? = null
    /**
     * Stays null if no activity is attached at creation, in which case the safe calls skip showing
     * it.
     */
    var dialog: Dialog? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val v = inflater.inflate(R.layout.contact_admin, container, false)

        // The toolbar belongs to the host activity, not this layout; if it or its title view is
        // missing, the cast throws and the catch lets the screen open without a title.
        val mainHeading = activity?.findViewById(R.id.toolbar) as Toolbar?
        try {
            val toolbarTV = mainHeading?.findViewById(R.id.toolbar_tv) as TextView
            toolbarTV.text = Global.pageLanguageSetting.optString("contact_admin_foodcourt")
            toolbarTV.setTextColor(Global.ToolbartextColor)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val menu =
            mainHeading?.menu
        // Removes any toolbar menu items so none show on this screen.
        menu?.clear()
        aQuery = AQuery(activity, v)
        dialog = activity?.let { DProgressDialog.progressDialog(it, Global.loaderMsg) }
        v.findViewById<TextInputLayout>(R.id.subject_t).hint = Global.pageLanguageSetting.optString("Please_Enter_Subject")
        v.findViewById<TextInputLayout>(R.id.comment_t).hint = Global.pageLanguageSetting.optString("Please_Enter_Comment_dd")
        aQuery?.id(R.id.submit)?.button?.setBackgroundColor(Global.firstBtnBgColor)
        aQuery?.id(R.id.submit)?.button?.setTextColor(Global.firstBtnBgColorTextcolor)

        aQuery?.id(R.id.submit)?.button?.text = Global.pageLanguageSetting.optString("forum_submit")

        // AQuery calls the public method named "Submit" by reflection, so renaming Submit or
        // making it private breaks the button without a compile error.
        aQuery?.id(R.id.submit)?.clicked(this, "Submit")

        return v
    }

    fun Submit() {
        // An empty subject shows a toast and stops; the length is not trimmed, so text made only
        // of spaces counts as filled.
        if (aQuery?.id(R.id.subject)?.text.toString().length == 0) {
            Toast.makeText(activity, Global.pageLanguageSetting.optString("Please_Enter_Subject"), Toast.LENGTH_SHORT).show()
            return
        }
        //check for comment length
        if (aQuery?.id(R.id.comment)?.text.toString().length == 0) {
            Toast.makeText(activity, Global.pageLanguageSetting.optString("Please_Enter_Comment_dd"), Toast.LENGTH_SHORT).show()
            return
        }

        // When offline, OK on the alert closes the whole activity, not just this screen; with no
        // activity attached the check is skipped.
        activity?.let {
            if (!InternetConnection.isInternetOn(it)) {
                val alert = AlertDialog.Builder(activity)
                alert.setTitle(Global.appName)
                alert.setMessage(Global.serverError)
                alert.setPositiveButton(Global.OK, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, whichButton: Int) {
                        activity?.finish()
                    }
                })
                alert.show()
                return
            }
        }

        val params: MutableMap<String, String?> = HashMap()
        // The dialog is shown before the request; both callbacks and responseWebservice dismiss
        // it.
        dialog?.show()

        params["method"] = "contactAdmin"
        params["appId"] = Global.appId
        params["pageId"] = Global.pageIdentifire
        params["appUserId"] = Global.loginResponseMap["appUserId"]
        params["appUserEmail"] = Global.loginResponseMap["email"]
        // A null name part prints as "null", so first name "A" with no last name gives "A null".
        params["appUserName"] = Global.loginResponseMap["firstName"].toString() + " " + Global.loginResponseMap["lastName"]
        params["appUserPhone"] = Global.loginResponseMap["phone"]
        params["subject"] = aQuery?.id(R.id.subject)?.text.toString()
        params["comment"] = aQuery?.id(R.id.comment)?.text.toString()

        params["lang"] = Global.lang
        val cb = object : ApiCallback<String> {
            override fun success(json: String?) {


                dialog?.dismiss()
                try {
                    // Hiding the keyboard sits inside the same try, so an exception there also
                    // leads to responseWebservice(null).
                    Global.hideKeyBoard(view, activity)
                    responseWebservice(org.json.JSONObject(json))
                } catch (e: Exception) {
                    e.printStackTrace()
                    responseWebservice(null)
                }
            }
            override fun failure(message: String?) {

                dialog?.dismiss()
                // Failures whose message contains "ConnectException" get the no-internet alert;
                // any other failure shows the server error followed by the message.
                if (message != null && message.contains("ConnectException")) {
                    Global.showAlertDialogNoInternet(activity)
                } else {
                    Global.customDialog(activity,Global.serverError+"\n"+message)
                }
            }
        }

        // The result arrives in cb; success parses the body as JSON, and a parse error shows the
        // server error.
        Global.makeHTTPRequest(Global.DURL, params, activity, cb)

    }


    /**
     * Status "1" counts as success: the form is cleared, the server's msg is shown, and the map
     * screen replaces this one, with this screen kept on the back stack so Back returns to the
     * empty form. Any other status shows msg and keeps the entries for another try. A null object
     * shows the generic server error, and dismissing again is harmless after the callback has
     * already done so.
     */
    fun responseWebservice(listdata: org.json.JSONObject?) {
        dialog?.dismiss()
        if (listdata != null) {
            try {
                if (listdata.optString("status").equals("1")) {
                    aQuery?.id(R.id.subject)?.text("")
                    aQuery?.id(R.id.comment)?.text("")
                    Global.showAlertDialogInfo(activity, Global.appName, listdata.optString("msg"), true, false)
                    val fragment = HomeMapFragment()
                    val fragmentManager = activity?.supportFragmentManager
                    val fragmentTransaction = fragmentManager?.beginTransaction()
                    fragmentTransaction?.replace(R.id.content_frame, fragment)
                    fragmentTransaction?.addToBackStack(null)
                    fragmentTransaction?.commit()

                } else {
                    Global.showAlertDialogInfo(activity, Global.appName, listdata.optString("msg"), true, false)
                }


            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }

        } else {

            Global.customDialog(activity,Global.serverError)
        }
    }


}
