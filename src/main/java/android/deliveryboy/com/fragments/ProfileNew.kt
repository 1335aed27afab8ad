/*
 * Shows a delivery driver's profile as an editable form and sends changes back to the server.
 * onCreateView hides the form, prefills it from Global.loginResponseMap and calls
 * hitProfileFieldData. That method's callback fills profileList with one map per server field,
 * then calls manipulateProfileFieldData to set each row's text, label tag, hint, editability,
 * visibility and spinner lists before showing the form and closing the progress dialog. The
 * toolbar save item reads the rows named in profileList, validates them and hands a JSON string to
 * updateProfile, which posts a multipart request. A new picture comes from selectImage and
 * onActivityResult, which store its file path under the shared preference "my_image" that
 * updateProfile later reads.
 */
package android.deliveryboy.com.fragments

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.deliveryboy.com.R
import android.deliveryboy.com.activity.ChangePassword
import android.deliveryboy.com.utils.ApiCallback
import android.deliveryboy.com.utils.CircleImageViewBorder
import android.deliveryboy.com.utils.DProgressDialog
import android.deliveryboy.com.utils.Global
import android.deliveryboy.com.utils.PathUtils
import android.deliveryboy.com.utils.networks.volley.VolleyMultipartRequest
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.androidquery.AQuery
import com.androidquery.callback.AjaxCallback
import com.androidquery.callback.AjaxStatus
import com.google.android.material.textfield.TextInputLayout

import java.io.File
import java.util.Locale
import java.util.TreeSet

import org.apache.http.entity.mime.content.FileBody
import org.json.JSONArray
import org.json.JSONObject

class ProfileNew : Fragment() {
    /**
     * Bound to the inflated root view in onCreateView, so every aQuery?.id(...) lookup here
     * searches the profile layout.
     */
    var aQuery: AQuery? = null
    /**
     * Progress dialog shown while field data loads and while a save is in flight;
     * manipulateProfileFieldData, the load failure callback or the save response dismisses it.
     */
    var dialog: Dialog? = null

    /**
     * One map per field object from the getDriveProfile response, holding that object's keys as
     * strings (addField, isActive, isMandatory, isEditable, userValue, fieldValue, fieldType,
     * subField); cleared and refilled on each successful load.
     */
    private var profileList = ArrayList<HashMap<String, String>>()

    var countrySpinnner: Spinner? = null
    /**
     * Parallel to countryListName: the same index gives a country's id and its display name. Index
     * 0 is the hint row with id "0", which the save handler treats as no country chosen.
     */
    var countryListId = ArrayList<String>()
    var countryListName = ArrayList<String>()

    /**
     * Parallel to vehicleListName in the same way, with id "0" at index 0 for the hint row.
     */
    var vehicleListId = ArrayList<String>()
    var vehicleListName = ArrayList<String>()

    private var profilePic: CircleImageViewBorder? = null
    private var imageFile: FileBody? = null

    /**
     * Sub-folder under Global.getStorageDirectory where the camera writes temp.jpg and
     * onActivityResult reads it back.
     */
    private val recorderFolder = "VideoRecorder"

    /**
     * Rebuilt on each save as entries made of the field name, an optional "*", ":", the value and,
     * for text rows, "$" followed by the row's label tag.
     */
    var submitList = ArrayList<String>()

    /**
     * Set in hitProfileFieldData and handed to Global.makeHTTPRequest as the callback for the
     * field load.
     */
    var apiCallBack: ApiCallback<String>? = null
    /**
     * Request code for the storage and camera permission requests; onRequestPermissionsResult
     * reopens the picture picker when the first result under this code is granted.
     */
    private val permissionCode = 637
    /**
     * Container of the profile picture; manipulateProfileFieldData makes it visible only when an
     * active profileImage field is present.
     */
    var rl: LinearLayout? = null
    /**
     * Builds the screen; the progress dialog shown here stays up until the field data has been
     * applied or has failed to load.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.profile, container, false)
        // The toolbar belongs to the host activity, so its title and menu are shared with the
        // activity; a missing toolbar makes the casts below throw, which the catch only prints.
        val toolbar = activity?.findViewById(R.id.toolbar) as Toolbar?
        try {
            (toolbar?.findViewById<View>(R.id.toolbar_tv) as TextView).text = Global.pageLanguageSetting.optString("dir_profile")
            (toolbar!!.findViewById<View>(R.id.toolbar_tv) as TextView).setTextColor(Global.ToolbartextColor)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        toolbar?.inflateMenu(R.menu.update_menu)
        aQuery = AQuery(activity, rootView)
        dialog = activity?.let { DProgressDialog.progressDialog(it, Global.loaderMsg) }

        // Clears any picture path left from an earlier visit, so a save sends a profilePic part
        // only when a picture was picked on this screen.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("my_image", "").apply()


        // Replaces the dialog made just above; this instance is the one the callbacks and
        // updateProfile show and dismiss.
        dialog = DProgressDialog.progressDialog(activity!!, Global.loaderMsg)
                dialog?.show()
        profilePic = rootView.findViewById(R.id.profile_pic)

        // Save item: every row is read and checked, and the data goes to updateProfile only if all
        // checks pass; the listener returns false for every item.
        toolbar?.setOnMenuItemClickListener(object : Toolbar.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem?): Boolean {
                if (item?.itemId == R.id.save) {
                    // Cleared first so entries from an earlier tap are not sent again.
                    submitList.clear()
                    for (i in 0 until profileList.size) {
                        var isM = ""
                        // isM marks a mandatory field; the "*" travels inside the key so the
                        // checks below can look up names like "firstName*", and it is stripped
                        // only when the JSON is built.
                        if (profileList[i]["isMandatory"] == "1") {
                            isM = "*"
                        }
                        if (profileList[i]["addField"] == "firstName") {
                            if (profileList[i]["isActive"] == "1") {
                                // Entry example: a mandatory first name "X" whose view tag is
                                // "First Name" gives "firstName*:X$First Name". The tag comes from
                                // fieldValue in manipulateProfileFieldData; with no tag the part
                                // after "$" reads "null".
                                submitList.add(profileList[i]["addField"] + isM + ":" + aQuery?.id(R.id.f_name)?.getText().toString().trim() + "$" + aQuery?.id(R.id.f_name)?.getTag())
                            }
                        } else if (profileList[i]["addField"] == "lastName") {
                            if (profileList[i]["isActive"] == "1") {
                                submitList.add(profileList[i]["addField"] + isM + ":" + aQuery?.id(R.id.l_name)?.getText().toString().trim() + "$" + aQuery?.id(R.id.l_name)?.getTag())
                            }
                        } else if (profileList[i]["addField"] == "email") {
                            if (profileList[i]["isActive"] == "1") {
                                submitList.add(profileList[i]["addField"] + isM + ":" + aQuery?.id(R.id.email_p)?.getText().toString().trim() + "$" + aQuery?.id(R.id.email_p)?.getTag())
                            }
                        } else if (profileList[i]["addField"] == "password") {
                            // the password is changed on its own screen
                        } else if (profileList[i]["addField"] == "phoneNumber") {
                            if (profileList[i]["isActive"] == "1") {
                                submitList.add(profileList[i]["addField"] + isM + ":" + aQuery?.id(R.id.mobile_p)?.getText().toString().trim() + "$" + aQuery?.id(R.id.mobile_p)?.getTag())
                            }
                        } else if (profileList[i]["addField"] == "gender") {
                            // Gender entries are added for whichever radio buttons are checked,
                            // with no "*", label or isActive test, using the button's shown text
                            // as the value, e.g. "gender:Male".
                            if (rootView.findViewById<RadioButton>(R.id.rd1) != null) {
                                if (rootView.findViewById<RadioButton>(R.id.rd1).isChecked) {
                                    submitList.add(profileList[i]["addField"] + ":" + rootView.findViewById<RadioButton>(R.id.rd1).text)
                                }
                            }
                            if (rootView.findViewById<RadioButton>(R.id.rd2) != null) {
                                if (rootView.findViewById<RadioButton>(R.id.rd2).isChecked) {
                                    submitList.add(profileList[i]["addField"] + ":" + rootView.findViewById<RadioButton>(R.id.rd2).text)
                                }
                            }
                            if (rootView.findViewById<RadioButton>(R.id.rd3) != null) {
                                if (rootView.findViewById<RadioButton>(R.id.rd3).isChecked) {
                                    submitList.add(profileList[i]["addField"] + ":" + rootView.findViewById<RadioButton>(R.id.rd3)?.text)
                                }
                            }
                        } else if (profileList[i]["addField"] == "vehicles") {
                            if (profileList[i]["isActive"] == "1") {
                                // The vehicle value is the id at the index of the selected name:
                                // names ["Vehicle *","Bike"] and ids ["0","b7"] with "Bike" chosen
                                // give "vehicles*:b7", and the hint row gives "0". There is no
                                // "$label" part.
                                submitList.add(profileList[i]["addField"] + isM + ":" +vehicleListId[vehicleListName.indexOf(rootView.findViewById<Spinner>(R.id.vehicle_type_spinner)?.selectedItem.toString())])
                            }
                        } else if (profileList[i]["addField"] == "registrationNumber") {
                            if (profileList[i]["isActive"] == "1") {
                                submitList.add(profileList[i]["addField"] + isM + ":" + aQuery?.id(R.id.reg_num)?.getText().toString().trim() + "$" + aQuery?.id(R.id.reg_num)?.getTag())
                            }
                        } else if (profileList[i]["addField"] == "licenceNumber") {
                            if (profileList[i]["isActive"] == "1") {
                                submitList.add(profileList[i]["addField"] + isM + ":" + aQuery?.id(R.id.licence)?.getText().toString().trim() + "$" + aQuery?.id(R.id.licence)?.getTag())
                            }
                        } else if (profileList[i]["addField"] == "VehicleModelName") {
                            if (profileList[i]["isActive"] == "1") {
                                submitList.add(profileList[i]["addField"] + isM + ":" + aQuery?.id(R.id.model_name)?.getText().toString().trim() + "$" + aQuery?.id(R.id.model_name)?.getTag())
                            }
                        } else if (profileList[i]["addField"] == "address") {
                            if (profileList[i]["isActive"] == "1") {
                                submitList.add(profileList[i]["addField"] + isM + ":" + aQuery?.id(R.id.address)?.getText().toString().trim() + "$" + aQuery?.id(R.id.address)?.getTag())
                            }
                        } else if (profileList[i]["addField"] == "region") {
                            if (profileList[i]["isActive"] == "1") {
                                submitList.add(profileList[i]["addField"] + isM + ":" + aQuery?.id(R.id.region)?.getText().toString().trim() + "$" + aQuery?.id(R.id.region)?.getTag())
                            }
                        } else if (profileList[i]["addField"] == "city") {
                            if (profileList[i]["isActive"] == "1") {
                                submitList.add(profileList[i]["addField"] + isM + ":" + aQuery?.id(R.id.city)?.getText().toString().trim() + "$" + aQuery?.id(R.id.city)?.getTag())
                            }
                        } else if (profileList[i]["addField"] == "zip") {
                            if (profileList[i]["isActive"] == "1") {
                                submitList.add(profileList[i]["addField"] + isM + ":" + aQuery?.id(R.id.zip)?.getText().toString().trim() + "$" + aQuery?.id(R.id.zip)?.getTag())
                            }
                        } else if (profileList[i]["addField"] == "state") {
                            if (profileList[i]["isActive"] == "1") {
                                submitList.add(profileList[i]["addField"] + isM + ":" + aQuery?.id(R.id.state)?.getText().toString().trim() + "$" + aQuery?.id(R.id.state)?.getTag())
                            }
                        } else if (profileList[i]["addField"] == "country") {
                            if (profileList[i]["isActive"] == "1") {
                                // Same lookup as for vehicles, using the country lists; leaving
                                // the hint row selected gives "country*:0" or "country:0".
                                submitList.add(profileList[i]["addField"] + isM + ":" +countryListId[countryListName.indexOf(rootView.findViewById<Spinner>(R.id.cspinner)?.selectedItem.toString())])
                            }
                        } else if (profileList[i]["addField"] == "passportNumber") {
                            if (profileList[i]["isActive"] == "1") {
                                submitList.add(profileList[i]["addField"] + isM + ":" + aQuery?.id(R.id.passport)?.getText().toString().trim() + "$" + aQuery?.id(R.id.passport)?.getTag())
                            }
                        }
                    }

                    // A case-insensitive TreeSet sorts the entries and keeps only one of any
                    // entries that are equal apart from letter case; submitList is replaced by the
                    // sorted copy.
                    val hs = TreeSet<String>(String.CASE_INSENSITIVE_ORDER)
                    hs.addAll(submitList)
                    submitList = ArrayList(hs)

                    val param = HashMap<String, String>()

                    // The split stops at the first ":", so a value that itself contains ":" stays
                    // whole, and the key keeps its "*".
                    for (i in submitList.indices) {
                        val elem = submitList[i].split(":", limit = 2)
                        // Mandatory entries are always kept, and optional ones only when the part
                        // after the colon is non-empty. Text rows carry "$label", so even a blank
                        // optional text row such as "city:$City" is kept.
                        if (elem[0].contains("*")||elem[1] != "") {
                            param[elem[0]] = elem[1]
                        }
                    }
                    // Filled with one object per param entry once all checks pass.
                    val profileParam= JSONObject()
                    println(param.toString())
                    // Only the first failing check shows its toast, and nothing is sent until
                    // every check passes. Each check tests the value part before "$", and the
                    // required message uses the label after it. An optional email left empty, or
                    // no email field at all, passes the email checks.
                    if (param["firstName*"]?.split("$")?.get(0) == "") {
                        // The message is the label found after "$" followed by the DD_IS_REQ text.
                        Toast.makeText(activity, param["firstName*"]?.split("$")?.get(1) + " " + Global.pageLanguageSetting.optString("DD_IS_REQ"), Toast.LENGTH_SHORT).show()
                    } else if (param["lastName*"]?.split("$")?.get(0) == "") {
                        Toast.makeText(activity, param["lastName*"]?.split("$")?.get(1) + " " + Global.pageLanguageSetting.optString("DD_IS_REQ"), Toast.LENGTH_SHORT).show()
                    } else if (param["email*"]?.split("$")?.get(0) == "") {
                        // Mandatory email left blank.
                        Toast.makeText(activity, Global.pageLanguageSetting.optString("Dd_INVALID_EMAIL_PASS_VALID"), Toast.LENGTH_SHORT).show()
                    } else if (param["email"]?.split("$")?.get(0)?.let { it != "" && !it.contains("@") } == true) {
                        // Optional email that has text but no "@".
                        Toast.makeText(activity, Global.pageLanguageSetting.optString("Dd_INVALID_EMAIL_PASS_VALID"), Toast.LENGTH_SHORT).show()
                    } else if (param["email*"] != null && !param["email*"]!!.contains("@")) {
                        // Mandatory email: this test looks for an "@" in the whole stored string,
                        // label included.
                        Toast.makeText(activity, Global.pageLanguageSetting.optString("Dd_INVALID_EMAIL_PASS_VALID"), Toast.LENGTH_SHORT).show()
                    }
                     else if (!(param["email"]?.split("$")?.get(0) ?: param["email*"]?.split("$")?.get(0) ?: "").let { it == "" || validEmail(it) }) {
                        Toast.makeText(activity, Global.pageLanguageSetting.optString("Dd_INVALID_EMAIL_PASS_VALID"), Toast.LENGTH_SHORT).show()
                    }
                    else if (param["phoneNumber*"] != null&&param["phoneNumber*"]?.split("$")?.get(0)?.length ?: 0<1) {
                        // Elvis binds tighter than "<", so this reads (length of the value before
                        // "$" ?: 0) < 1, which is true for an empty mandatory phone number.
                        Toast.makeText(activity, param["phoneNumber*"]?.split("$")?.get(1)+ " "+Global.pageLanguageSetting.optString("DD_IS_REQ"), Toast.LENGTH_SHORT).show()
                    }
                    else if (param["phoneNumber*"] != null&&param["phoneNumber*"]?.split("$")?.get(0)?.length ?: 0<6) {
                        // Same form with 6: a mandatory phone number of 1 to 5 characters, such as
                        // "12345", gets the invalid phone message, while "123456" passes.
                        Toast.makeText(activity, Global.pageLanguageSetting.optString("Dd_INVALID_PHONE_PASS_VALID"), Toast.LENGTH_SHORT).show()
                    } else if (param["vehicles*"]?.split("$")?.get(0) == "0") {
                        // "0" is the id of the vehicle hint row, so a mandatory vehicle with no
                        // real choice stops the save.
                        Toast.makeText(activity, Global.pageLanguageSetting.optString("Dd_Select_Vehicle_Type"), Toast.LENGTH_SHORT).show()
                    } else if (param["registrationNumber*"]?.split("$")?.get(0) == "") {
                        Toast.makeText(activity, param["registrationNumber*"]?.split("$")?.get(1) + " " + Global.pageLanguageSetting.optString("DD_IS_REQ"), Toast.LENGTH_SHORT).show()
                    } else if (param["licenceNumber*"]?.split("$")?.get(0) == "") {
                        Toast.makeText(activity, param["licenceNumber*"]?.split("$")?.get(1) + " " + Global.pageLanguageSetting.optString("DD_IS_REQ"), Toast.LENGTH_SHORT).show()
                    } else if (param["VehicleModelName*"]?.split("$")?.get(0) == "") {
                        Toast.makeText(activity, param["VehicleModelName*"]?.split("$")?.get(1) + " " + Global.pageLanguageSetting.optString("DD_IS_REQ"), Toast.LENGTH_SHORT).show()
                    } else if (param["address*"]?.split("$")?.get(0) == "") {
                        Toast.makeText(activity, param["address*"]?.split("$")?.get(1) + " " + Global.pageLanguageSetting.optString("DD_IS_REQ"), Toast.LENGTH_SHORT).show()
                    } else if (param["region*"]?.split("$")?.get(0) == "") {
                        Toast.makeText(activity, param["region*"]?.split("$")?.get(1) + " " + Global.pageLanguageSetting.optString("DD_IS_REQ"), Toast.LENGTH_SHORT).show()
                    } else if (param["city*"]?.split("$")?.get(0) == "") {
                        Toast.makeText(activity, param["city*"]?.split("$")?.get(1) + " " + Global.pageLanguageSetting.optString("DD_IS_REQ"), Toast.LENGTH_SHORT).show()
                    } else if (param["zip*"]?.split("$")?.get(0)== "") {
                        Toast.makeText(activity, param["zip*"]?.split("$")?.get(1) + " " + Global.pageLanguageSetting.optString("DD_IS_REQ"), Toast.LENGTH_SHORT).show()
                    } else if (param["state*"]?.split("$")?.get(0)== "") {
                        Toast.makeText(activity, param["state*"]?.split("$")?.get(1) + " " + Global.pageLanguageSetting.optString("DD_IS_REQ"), Toast.LENGTH_SHORT).show()
                    } else if (param["country*"]== "0") {
                        // Country entries have no "$label", so the whole value is compared with
                        // "0" and the message uses a fixed word instead of a label.
                        Toast.makeText(activity, "Country" + " " + Global.pageLanguageSetting.optString("DD_IS_REQ"), Toast.LENGTH_SHORT).show()
                    } else if (param["passportNumber*"]?.split("$")?.get(0)== "") {
                        Toast.makeText(activity, param["passportNumber*"]?.split("$")?.get(1) + " " + Global.pageLanguageSetting.optString("DD_IS_REQ"), Toast.LENGTH_SHORT).show()
                    }
                    else{
                        // Builds profileParam: each key without "*" maps to an object holding that
                        // key and the trimmed value before "$". Example: "city*" with "Lyon$City"
                        // gives "city": {"key":"city","value":"Lyon"}.
                        for ((_key, _value) in param) {
                            val paramObj= JSONObject()
                            try {
                                paramObj.put("key", _key.replace("*", ""))
                                paramObj.put("value", _value.trim().split("$")[0])
                                // Skips entries whose whole value is "0", which drops an optional
                                // vehicle or country left on the hint row; text values carry
                                // "$label" and are never exactly "0".
                                if(_value!="0"){
                                    profileParam.put(_key.replace("*",""),paramObj)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        // The JSON text becomes the "data" parameter of the save request. With an
                        // empty profileList no entries are built, no check fires, and "{}" is
                        // sent.
                        updateProfile(profileParam.toString())
                    }

                    return false
                } else {
                    return false

                }
            }


        })


        // Hidden until manipulateProfileFieldData has applied the server's field data and makes it
        // visible.
        val main_row = rootView.findViewById<LinearLayout>(R.id.profile_parent)
        main_row.visibility = View.GONE
        // Starts the asynchronous field load; the rest of onCreateView runs before its answer
        // comes back.
        hitProfileFieldData()

        // The header and rows are prefilled from the login response; manipulateProfileFieldData
        // later overwrites each row with the server's userValue.
        aQuery?.id(R.id.title_tv)?.text(Global.loginResponseMap["firstName"]+" "+Global.loginResponseMap["lastName"])
        if (Global.loginResponseMap["phone"]?.length ?:0 > 0) {
            aQuery?.id(R.id.mobile_tv)?.text("( "+Global.loginResponseMap["phone"]+" )")
        } else {
            aQuery?.id(R.id.mobile_tv)?.visibility(View.GONE)
        }
        aQuery?.id(R.id.f_name)?.text(Global.loginResponseMap["firstName"])
        aQuery?.id(R.id.l_name)?.text(Global.loginResponseMap["lastName"])
        aQuery?.id(R.id.email_p)?.text(Global.loginResponseMap["email"])
        aQuery?.id(R.id.mobile_p)?.text( Global.loginResponseMap["phone"])
        // Fixed literal text shown in the password row; the save handler skips password, so this
        // text is never sent.
        aQuery?.id(R.id.password_ed)?.text("ekwfhe")
        aQuery?.id(R.id.my_pro)?.text( Global.pageLanguageSetting.optString("My_Profile"))
        aQuery?.id(R.id.priv)?.text( Global.pageLanguageSetting.optString("Dd_Privacy_Setting"))
        rl=rootView.findViewById(R.id.profile_pic_layout)
        // The update button is styled and then hidden; saving happens only through the toolbar
        // save item.
        aQuery?.id(R.id.update)?.button?.setBackgroundColor(Global.firstBtnBgColor)
        aQuery?.id(R.id.update)?.button?.text=Global.pageLanguageSetting.optString("forum_submit")
        aQuery?.id(R.id.update)?.visibility(View.GONE)
        val image_pd = rootView.findViewById<ProgressBar>(R.id.img_pb)
        if (Global.loginResponseMap["profilePic"]?.length ?:0 > 0) {
            // The stored picture URL is fetched with "http:" rewritten to "https:" and shown at
            // 300 by 300 pixels. A null bitmap makes image!! throw, and both paths hide the small
            // progress bar.
            aQuery?.ajax(Global.loginResponseMap["profilePic"]?.replace("http:","https:"), Bitmap::class.java, 0, object : AjaxCallback<Bitmap>() {
                override fun callback(url: String?, image: Bitmap?, status: AjaxStatus?) {
                    super.callback(url, image, status)
                    try {
                        val resizedBitmap = Bitmap.createScaledBitmap(image!!, 300, 300, false)
                        profilePic?.setImageBitmap(resizedBitmap)

                        image_pd.visibility = View.GONE
                    } catch (e: Exception) {
                        image_pd.visibility = View.GONE
                    }
                }
            })
        } else {
            image_pd.visibility = View.GONE
        }

                // Picture taps are ignored only when the tag is "false", which
                // manipulateProfileFieldData sets for a non-editable profileImage field; before
                // that data arrives the tag is unset and taps go through.
                profilePic?.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        if(profilePic?.getTag() != "false") {

                            // Runtime permissions apply from API 23. Only write storage is checked
                            // here, and the request result comes back to
                            // onRequestPermissionsResult under permissionCode.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                                if (activity!!.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    requestPermissions(
                                        arrayOf(
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.READ_EXTERNAL_STORAGE
                                        ), permissionCode
                                    )
                                    println("if of permission")
                                } else {
                                    Global.hideKeyBoard(
                                        rootView.findViewById(android.R.id.content),
                                        activity
                                    )
                                    println("else of permission")
                                    selectImage()
                                }
                            } else {
                                Global.hideKeyBoard(
                                    rootView.findViewById(android.R.id.content),
                                    activity
                                )
                                println("else of <22")
                                selectImage()
                            }
                        }
                    }

                })

        return rootView
    }
     /**
      * True only when the whole string matches the platform's EMAIL_ADDRESS pattern.
      */
     private fun validEmail(email: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }
    /**
     * Handles two request codes. Only grantResults[0], the result for the first permission asked
     * for, decides each branch; a denial shows a toast and opens this app's system settings page.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // If request is cancelled, the result arrays are empty.
        if (requestCode == 100) {
            // Code 100 is checked in two steps: a grant returns early if fine location is not
            // held, and a denial shows one toast here and then reaches the settings branch below.
            if (grantResults.size > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
            ) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (activity!!.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return
                    }
                }
            } else {
                Toast.makeText(activity, Global.pageLanguageSetting.optString("Dd_Permission_denied"), Toast.LENGTH_LONG).show()
            }
            if (grantResults.size > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
            ) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (activity!!.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        println("if")
                        return
                    }
                    println("else")
                    selectImage()
                }
            } else {
                Toast.makeText(activity, Global.pageLanguageSetting.optString("DD_ALLOW_PERMISSION"), Toast.LENGTH_LONG).show()

                val packageUri = Uri.parse("package:" + activity!!.packageName)
                // Creating an intent
                val permissionIntent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri)
                startActivity(permissionIntent)
            }

        } else if (requestCode == permissionCode) {

            // Under permissionCode the first permission is write storage when asked from the
            // picture tap, or camera when asked from selectImage; on a grant the picker dialog
            // opens again so the user chooses anew.
            if (grantResults.size > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
            ) {

                // selectImage is reached only on API 23 and above and only when write storage is
                // now held; otherwise the method returns without a message.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (activity!!.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        println("if")
                        return
                    }
                    println("else")
                    selectImage()
                }
            } else {
                Toast.makeText(activity, Global.pageLanguageSetting.optString("DD_ALLOW_PERMISSION"), Toast.LENGTH_LONG).show()

                val packageUri = Uri.parse("package:" + activity!!.packageName)
                // Creating an intent
                val permissionIntent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri)
                startActivity(permissionIntent)

            }
        }


    }

    /**
     * Shows a dialog with camera, gallery and cancel items whose labels come from the language
     * settings. A choice is matched by comparing label text, so if two labels are equal the first
     * matching branch wins.
     */
    private fun selectImage() {

        val options = arrayOf<CharSequence>(Global.pageLanguageSetting.optString("camera_food"), Global.pageLanguageSetting.optString("gallary_food"), Global.pageLanguageSetting.optString("cancel_social_network"))

        // The folder is created if needed and any old temp.jpg is deleted, so a temp.jpg decoded
        // later in onActivityResult was written after this point.
        val f = File(Global.getStorageDirectory(activity!!), recorderFolder)
        if (f.exists()) {
        } else {
            f.mkdirs()
        }
        val photoFileName = "temp.jpg"
        File(f.path, photoFileName).delete()

        val builder = AlertDialog.Builder(activity!!)
        builder.setTitle("Add Photo!")
        builder.setItems(options) { dialog, item ->
            if (options[item] == Global.pageLanguageSetting.optString("camera_food")) {
                    // Runtime permissions exist from API 23; older versions open the camera at once.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && activity!!.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // Camera without camera permission: the request is sent and no camera
                        // opens now; after a grant onRequestPermissionsResult shows this dialog
                        // again.
                        requestPermissions(arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), permissionCode)
                    } else {
                        try {
                            val f = File(Global.getStorageDirectory(activity!!), recorderFolder)
                            if (f.exists()) {
                            } else {
                                f.mkdirs()
                            }
                            val filename = "temp.jpg"
                            val file = File(f.path, filename)
                            var photoURI: Uri? = null
                            try {
                                // The URI authority is the package name plus ".provider"; if
                                // FileProvider throws, a plain file URI is used instead.
                                photoURI = FileProvider.getUriForFile(activity!!, activity!!.applicationContext.getPackageName() + ".provider", file)
                            } catch (e: Exception) {
                                Log.e("VideoRecorderActivity", "File Provider ERROR : ${e.message}")
                            }

                            if (photoURI == null) {
                                photoURI = Uri.fromFile(file)
                            }

                            val pickIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            pickIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            pickIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                            // 12345 is the request code that onActivityResult treats as a camera
                            // capture saved to temp.jpg.
                            startActivityForResult(pickIntent, 12345)
                        } catch (m: Exception) {
                            m.printStackTrace()
                        }

                    }
            } else if (options[item] == Global.pageLanguageSetting.optString("gallary_food")) {
                val pickIntent = Intent(Intent.ACTION_GET_CONTENT)
                pickIntent.type = "image/*"

                // The gallery result arrives with code 2 and is handled by the non-camera branch
                // of onActivityResult, which reads data.data.
                startActivityForResult(Intent.createChooser(pickIntent, "Select File"), 2)
            } else if (options[item] == Global.pageLanguageSetting.optString("cancel_social_network")) {
                dialog.dismiss()
            }
        }
        builder.show()
    }

    @SuppressWarnings("deprecation")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Ends as the picked file's path, or "" when a path helper throws.
        var filePath: String? = ""
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled or failed pick changes nothing.
        if (resultCode == Activity.RESULT_OK) {

            // Camera path: temp.jpg is decoded at full size (inSampleSize 1), copied at the same
            // size and center-cropped by Global.CenterCrop. It is rotated by
            // Global.rotateSamsungImage when Build.MANUFACTURER equals the literal tested, and
            // then shown.
            if (requestCode == 12345) {

                try {
                    val f = File(Global.getStorageDirectory(activity!!), recorderFolder)
                    if (f.exists()) {
                    } else {
                        f.mkdirs()
                    }
                    val filename = "temp.jpg"
                    val file = File(f.path, filename)
                    val options = BitmapFactory.Options()
                    options.inSampleSize = 1
                    var bitmap: Bitmap? = null
                    bitmap = BitmapFactory.decodeFile(file.toString(), options)
                    val resized = Bitmap.createScaledBitmap(bitmap, bitmap.width, bitmap.height, true)
                    val croppedImage = Global.CenterCrop(resized)

                    if (android.os.Build.MANUFACTURER == "samsung") {
                        val rotatedImage = Global.rotateSamsungImage(file.toString(), croppedImage)
                        profilePic?.setBackgroundResource(0)
                        profilePic?.setImageBitmap(rotatedImage)
                    } else {

                        profilePic?.setBackgroundResource(0)
                        profilePic?.setImageBitmap(croppedImage)
                    }

                    // updateProfile uploads this stored path. It is written only after the bitmap
                    // was shown, so a failure above leaves the earlier value.
                    PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("my_image", file.toString()).apply()

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else {

                try {
                    // Any result code other than 12345 is read here as a picked URI; data!! throws
                    // when no Intent came back, and the catch only prints.
                    var originalUri = data!!.data
                    // The path comes from a chain of helpers, each tried only when the one before
                    // gave null: Global.getPath (tried again unless the URI text contains
                    // "/storage/emulated/0/"), getPathnew, getPathFile, getPath once more, then
                    // PathUtils.getPath.
                    filePath = Global.getPath(originalUri, activity!!)
                    if (filePath == null) {
                        if (!(originalUri!!.toString().contains("/storage/emulated/0/"))) {
                            filePath = Global.getPath(originalUri, activity!!)
                        }
                    }

                    if (filePath == null) {
                        try {

                            filePath = Global.getPathnew(originalUri, activity)
                            if (filePath == null) {
                                filePath = Global.getPathFile(activity, originalUri)
                                if (filePath == null) {
                                    filePath = Global.getPath(originalUri, activity!!)
                                    if (filePath == null) {
                                        filePath = PathUtils.getPath(activity, originalUri)
                                    }
                                }
                            }
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                            // A throwing helper ends the chain with an empty path.
                            filePath = ""
                        }

                    }


                    // The path is stored before decoding, so it stays set even if decoding below
                    // throws.
                    PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("my_image", filePath).apply()

                    var bitmap: Bitmap? = null
                    val options = BitmapFactory.Options()
                    options.inSampleSize = 1
                    bitmap = BitmapFactory.decodeFile(filePath, options)
                    // decodeFile returns null for an unreadable path; reading bitmap.width then
                    // throws into the catch, and the shown picture stays unchanged.
                    val resized = Bitmap.createScaledBitmap(bitmap, bitmap.width, bitmap.height, true)


                    // The rotation here uses the same manufacturer test as the camera path, but no
                    // center crop is applied on this path.
                    if (android.os.Build.MANUFACTURER == "samsung") {
                        val rotatedImage = Global.rotateSamsungImage(filePath, resized)


                        profilePic?.setBackgroundResource(0)
                        profilePic?.setImageBitmap(rotatedImage)

                        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("my_image", filePath).apply()
                    } else {

                        profilePic?.setBackgroundResource(0)
                        profilePic?.setImageBitmap(resized)
                        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("my_image", filePath).apply()
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            // Runs after the branches above, so code 1 is first handled as a picked image and then
            // its URI path is logged.
            if (requestCode == 1) {

                if (resultCode == Activity.RESULT_OK) {
                    val uri = data!!.data
                    val file: File = File(uri!!.path!!)//create path from uri
                    Log.d("", "File : " + file.name)
                }
            }
        }
    }

    /**
     * Sends the profile save as form fields: fixed device and status fields plus data, the JSON
     * built by the save handler. When "my_image" is set, the picked picture goes along as a
     * profilePic file part.
     */
    private fun updateProfile( data: String) {

        try {
            // Shown here and dismissed in the response listener.
            dialog?.show()
            val param = HashMap<String, String>()
            val files = HashMap<String, VolleyMultipartRequest.DataPart>()

            param["method"] = "customRegisterDeliveryBoy"
            param["deliveryBoyId"] = Global.deliveryBoyId
            param["appId"] = Global.appId
            param["pageId"] = Global.pageIdentifire
            param["availibityStatus"] = "1"
            param["deviceId"] = Settings.Secure.getString(activity!!.contentResolver, Settings.Secure.ANDROID_ID)
            param["deviceType"] = "android"
            param["deviceName"] = Global.getDeviceName()
            param["status"] = "1"
            param["deviceToken"] = Global.deviceToken
            param["loginLogoutStatus"] = "0"
            // Coordinates are sent only when both latitude and longitude are non-empty.
            if (Global.userLatitude != null && Global.userLongitude.length > 0&& Global.userLatitude.length > 0) {
                param["lat"] = Global.userLatitude
                param["longi"] = Global.userLongitude
            }
            param["data"] = data
            // An empty path means no picture was picked since onCreateView cleared the key, so
            // only form fields are sent.
            if (PreferenceManager.getDefaultSharedPreferences(context).getString("my_image", "") == "") {
                println("testing");
            } else {
                val file_path = PreferenceManager.getDefaultSharedPreferences(context).getString("my_image", "")
                val file = File(file_path)
                imageFile = FileBody(file)
                // The whole file is read into memory and sent under the part name profilePic with
                // file name "my_image.png" and type "image/jpeg", whatever the picked file's
                // format.
                val b = Global.fullyReadFileToBytes(file_path)
                files.put(
                    "profilePic",
                    VolleyMultipartRequest.DataPart(
                        "my_image.png",
                        b,
                        "image/jpeg"
                    )
                )

            }


            val params = HashMap<String, String>()
            try {
                for (key in param.keys) {
                    val value = param[key]
                    // Each value's UTF-8 bytes are turned back into a string with one character
                    // per byte through ISO-8859-1: "é", bytes C3 A9, becomes the two characters
                    // "Ã©", and plain ASCII is unchanged. A failure stops the copy, leaving params
                    // with the keys copied so far.
                    params[key] = String(value!!.toByteArray(charset("UTF-8")), charset("ISO-8859-1"))
                }

            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }

            // Volley.newRequestQueue creates and starts a new queue for this one request.
            val requestQueue = Volley.newRequestQueue(activity!!)
            // Each save makes its own queue, stopped once its request has finished so its threads end.
            requestQueue.addRequestFinishedListener<Any> { requestQueue.stop() }
            // Posted to Global.DURL, the same address the field load uses.
            val multipartRequest = object : VolleyMultipartRequest(Request.Method.POST, Global.DURL, Response.Listener { response ->
                val data = response.data
                // A body whose status is "1" gives a toast with msg, and any other status shows
                // msg in Global.customDialog. A body that is not JSON shows the parse error's
                // message.
                val resultResponse = String(data, Charsets.UTF_8)
                // parse success output
                try {
                    dialog?.dismiss()
                    if (JSONObject(resultResponse).optString("status") == "1") {
                        Toast.makeText(activity, JSONObject(resultResponse).optString("msg"), Toast.LENGTH_LONG).show()


                    }else{
                        Global.customDialog(activity, JSONObject(resultResponse).optString("msg"))
                    }
                } catch (e: Exception) {
                    Global.customDialog(activity, e.message)
                }
            },
                ProfileNewMultipartRequestErrorListener(this@ProfileNew)) {

                // Volley reads form fields from getParams and file parts from getByteData; both
                // maps are fully built before the request is queued.
                override fun getParams(): Map<String, String> {
                    return params
                }

                override fun getByteData(): Map<String, DataPart> {
                    return files
                }
            }
            // The timeout is 60000 ms with one retry, so a slow save is attempted at most twice.
            multipartRequest.retryPolicy = DefaultRetryPolicy(60000, 1, 1.0f)
            requestQueue.add(multipartRequest)

        } catch (e: Exception) {
            try {
                e.printStackTrace()
            } catch (e1: Exception) {
                e1.printStackTrace()
            }

        }

    }

    /**
     * Loads the field definitions with method getDriveProfile; the callback fills profileList and
     * hands over to manipulateProfileFieldData.
     */
    private fun hitProfileFieldData() {
        val param = HashMap<String, String>()
        try {
            apiCallBack = object : ApiCallback<String> {
                override fun success(result: String?) {
                    // The screen was left before the answer came: there is no view to fill.
                    if (view == null) return
                    // Cleared before parsing, so rows from an earlier load are not kept.
                    profileList.clear()
                    val jsonObject= JSONObject(result!!)
                        // Any status other than "1", or an empty data array, leaves profileList
                        // empty, yet manipulateProfileFieldData still runs and shows the form.
                        if(jsonObject.optString("status")=="1"){
                            val jsonArray= jsonObject.getJSONArray("data")
                            if(jsonArray.length()>0){
                                for(j in 0 until jsonArray.length()){
                                    val x = HashMap<String, String>()
                                    val dataObject= jsonArray.getJSONObject(j)
                                    // Every key of a field object is copied as a string through
                                    // optString, so a nested value such as the gender subField
                                    // array arrives as JSON text and is parsed again in
                                    // manipulateProfileFieldData.
                                    val keyString:Iterator<String> = dataObject.keys()
                                    while (keyString.hasNext()) {
                                        val key = keyString.next()
                                        val value = dataObject.optString(key)
                                        x[key] = value
                                    }
                                    profileList.add(x)
                                }
                        }
                    }
                    manipulateProfileFieldData()
                }

                // On failure the error text is shown in a dialog and the progress dialog is
                // closed; the form stays hidden.
                override fun failure(error: String?) {
                    if (view == null) return
                    Global.customDialog(activity, error)
                    dialog?.dismiss()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        param["method"] = "getDriveProfile"
        param["appId"] = Global.appId
        param["pageId"] = Global.pageIdentifire
        param["deliveryBoyId"] = Global.deliveryBoyId
        param["lang"] = Global.lang

        // With no pageIdentifire no request is made and neither callback runs.
        if (Global.pageIdentifire != null) {
            Global.makeHTTPRequest(Global.DURL, param, activity, apiCallBack)
        } else {
            println("param.toString() else : " + Global.pageIdentifire)
        }
    }
    /**
     * Applies profileList to the form, then shows it and closes the progress dialog. The first
     * pass packs each non-image field into a colon-joined string keyed by its index, and the
     * second pass splits it back and configures the matching row.
     */
    fun manipulateProfileFieldData() {
        val data = HashMap<String?, String?>()
        try {
            for (i in profileList.indices) {
                // An active profileImage field shows the picture container and sets the tag the
                // picture click listener tests; such fields get no entry in data.
                if(profileList[i]["fieldType"] == "profileImage" && profileList[i]["isActive"] == "1"){
                    rl?.visibility=View.VISIBLE
                    if(profileList[i]["isEditable"] == "0"){
                        profilePic?.setTag("false")
                    }else{
                        profilePic?.setTag("true")
                    }
                }
                else{
                    // Packed order is
                    // addField:isEditable:userValue:isActive:isMandatory:fieldValue, with a null
                    // userValue written as empty.
                    data[i.toString()] = (profileList[i]["addField"] + ":" + profileList[i]["isEditable"] + ":" + (if (profileList[i]["userValue"] != null) profileList[i]["userValue"] else "") + ":" + profileList[i]["isActive"] + ":" + profileList[i]["isMandatory"] + ":" + profileList[i]["fieldValue"])
                }
            }
            println(data)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // An index with no data entry, such as a profileImage field, gives null for every part, so
        // the when below matches no branch.
        for (i in profileList.indices) {
            // Parts are read by position: "city:1:Lyon:1:0:City" gives addField city, isEditable
            // 1, userValue Lyon, isActive 1, isMandatory 0 and fieldValue City.
            val addField = data[i.toString()]?.split(":")?.get(0)
            val isEditable = data[i.toString()]?.split(":")?.get(1)
            val userValue = data[i.toString()]?.split(":")?.get(2)
            val isActive = data[i.toString()]?.split(":")?.get(3)
            val isMandatory = data[i.toString()]?.split(":")?.get(4)
            val fieldValue = data[i.toString()]?.split(":")?.get(5)
            // The hint is the label, with " *" appended for mandatory fields: "City" becomes "City
            // *".
            val hintValue = if (isMandatory == "1") profileList[i]["fieldValue"] + " *" else profileList[i]["fieldValue"]

            when (addField) {

                "firstName" -> {
                    aQuery?.id(R.id.f_name)?.text(userValue)
                    // The tag holds the label; the save handler appends it after "$", and the
                    // required-field toast shows it.
                    aQuery?.id(R.id.f_name)?.tag(fieldValue)
                    // isEditable "1" shows the row's edit icon and enables the input. isActive "0"
                    // hides the whole row, and the save handler also skips inactive rows.
                    if (isEditable == "1") {
                        aQuery?.id(R.id.f_edit)?.visibility(View.VISIBLE)
                        aQuery?.id(R.id.f_name)?.enabled(true)
                    }
                    if (isActive == "0") {
                        aQuery?.id(R.id.f_name_ll)?.visibility(View.GONE)
                    }

                    (view?.findViewById<View>(R.id.f_name_t) as TextInputLayout).hint = hintValue
                }
                "lastName" -> {
                    aQuery?.id(R.id.l_name)?.text(userValue)
                    aQuery?.id(R.id.l_name)?.tag(fieldValue)
                    if (isEditable == "1") {
                        aQuery?.id(R.id.l_edit)?.visibility(View.VISIBLE)
                        aQuery?.id(R.id.l_name)?.enabled(true)
                    }
                    if (isActive == "0") {
                        aQuery?.id(R.id.l_name_ll)?.visibility(View.GONE)
                    }
                    (view?.findViewById<View>(R.id.l_name_t) as TextInputLayout).hint = hintValue
                }
                "phoneNumber" -> {
                    aQuery?.id(R.id.mobile_p)?.text(userValue)
                    aQuery?.id(R.id.mobile_p)?.tag(fieldValue)
                    if (isEditable == "1") {
                        aQuery?.id(R.id.m_edit)?.visibility(View.VISIBLE)
                        aQuery?.id(R.id.mobile_p)?.enabled(true)
                    }
                    if (isActive == "0") {
                        aQuery?.id(R.id.mobile_ll)?.visibility(View.GONE)
                    }
                    (view?.findViewById<View>(R.id.mobile_p_t) as TextInputLayout).hint = hintValue
                }
                "email" -> {
                    aQuery?.id(R.id.email_p)?.text(userValue)
                    aQuery?.id(R.id.email_p)?.tag(fieldValue)
                    if (isEditable == "1") {
                        aQuery?.id(R.id.e_edit)?.visibility(View.VISIBLE)
                        aQuery?.id(R.id.email_p)?.enabled(true)
                    }
                    if (isActive == "0") {
                        aQuery?.id(R.id.email_ll)?.visibility(View.GONE)
                    }
                    (view?.findViewById<View>(R.id.email_p_t) as TextInputLayout).hint = hintValue
                }
                "password" -> {
                    // The password row never holds a value to save. When it is editable, a click
                    // on the row, a click on the field or a finger lift on the field opens
                    // ChangePassword.
                    if (isEditable == "1") {
                        aQuery?.id(R.id.p_edit)?.visibility(View.VISIBLE)
                        aQuery?.id(R.id.p_edit)?.tag(fieldValue)
                        val passwordLayout = view?.findViewById<LinearLayout>(R.id.password)
                        passwordLayout?.setOnClickListener {
                            Global.hideKeyBoard(view?.findViewById<View>(android.R.id.content), activity)
                            val intent = Intent(activity, ChangePassword::class.java)
                            startActivity(intent)
                        }
                        val passwordEd = passwordLayout?.findViewById<View>(R.id.password_ed)
                        passwordEd?.isEnabled = true
                        passwordEd?.setOnClickListener {
                            val intent = Intent(activity, ChangePassword::class.java)
                            startActivity(intent)
                        }
                        passwordEd?.setOnTouchListener { _, event ->
                            if (MotionEvent.ACTION_UP == event.action) {
                                Global.hideKeyBoard(view?.findViewById<View>(android.R.id.content), activity)
                                val intent = Intent(activity, ChangePassword::class.java)
                                startActivity(intent)
                            }
                            // Returning true consumes every touch event, so none reach the field's
                            // own touch handling.
                            true
                        }
                    }
                    if (isActive == "0") {
                        aQuery?.id(R.id.password_ll)?.visibility(View.GONE)
                    }
                    (view?.findViewById<View>(R.id.password_ed_t) as TextInputLayout).hint = hintValue
                }
                "gender" -> {
                    if (isEditable == "1") {
                        aQuery?.id(R.id.gender_ll)
                    }

                    // the label shows the field name with each word capitalised
                    val regex = Regex(" ")
                    // Each space-separated word of addField gets its first letter upper-cased,
                    // with a space after every word: "gender" becomes "Gender ".
                    val words = regex.split(addField!!, 0).dropLastWhile { it.isEmpty() }.toTypedArray()
                    val it = words.iterator()
                    val sb = StringBuilder()
                    while (it.hasNext()) {
                        val temp = it.next()
                        sb.append(temp.substring(0, 1).toUpperCase(Locale.getDefault()) + temp.substring(1) + " ")
                    }
                    aQuery?.id(R.id.rd_text)?.text(sb.toString())
                    if (isActive == "0") {
                        aQuery?.id(R.id.gender_ll)?.visibility(View.GONE)
                    }
                    try {
                        // Radio labels and the checked button come from the subField JSON array of
                        // every field whose fieldType is "gender". fieldLabel values male, female
                        // and both map to rd1, rd2 and rd3, and isSelected "1" checks that button;
                        // a subField that is not a JSON array throws into the catch.
                        for (j in 0 until profileList.size) {
                            if (profileList[j]["fieldType"] == "gender") {
                                val subField = profileList[j]["subField"]
                                val jsonArray = JSONArray(subField)

                                for (k in 0 until jsonArray.length()) {
                                    val option = jsonArray.getJSONObject(k)
                                    val rd3 = view?.findViewById<RadioButton>(R.id.rd3)
                                    val rd1 = view?.findViewById<RadioButton>(R.id.rd1)
                                    val rd2 = view?.findViewById<RadioButton>(R.id.rd2)
                                    if (option.optString("fieldLabel") == "female") {
                                        if (rd2 != null) {
                                            rd2.text = option.optString("fieldValue")
                                        }
                                    }
                                    if (option.optString("fieldLabel") == "male") {
                                        if (rd1 != null) {
                                            rd1.text = option.optString("fieldValue")
                                        }
                                    }
                                    if (option.optString("fieldLabel") == "both") {
                                        if (rd3 != null) {
                                            rd3.text = option.optString("fieldValue")
                                        }
                                    }
                                    if (option.optString("fieldLabel") == "male") {
                                        if (option.optString("isSelected") == "1") {
                                            if (rd1 != null) {
                                                rd1.isChecked = true
                                            }
                                        }
                                    } else if (option.optString("fieldLabel") == "female") {
                                        if (option.optString("isSelected") == "1") {
                                            if (rd2 != null) {
                                                rd2.isChecked = true
                                            }
                                        }
                                    } else if (option.optString("fieldLabel") == "both") {
                                        if (option.optString("isSelected") == "1") {
                                            if (rd3 != null) {
                                                rd3.isChecked = true
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
                "vehicles" -> {
                    if (isEditable == "1") {
                        aQuery?.id(R.id.v_edit)?.visibility(View.VISIBLE)
                        aQuery?.id(R.id.vehicle_type)?.enabled(true)
                    }
                    if (isActive == "0") {
                        aQuery?.id(R.id.vehicle_type_ll)?.visibility(View.GONE)
                    }
                    (view?.findViewById<View>(R.id.vehicle_tv) as TextView).text = hintValue
                    // The label is set on vehicle_tv both as its text and as its tag.
                    aQuery?.id(R.id.vehicle_tv)?.tag(fieldValue)
                    try {

                        // The lists are built from the vehicleForReg array in
                        // Global.pageResponseMap: first the hint label with id "0", then each
                        // entry's name and _id at matching positions.
                        val vehicles = Global.pageResponseMap["vehicleForReg"]
                        val jsan = JSONArray(vehicles)
                        if(hintValue!=null)
                            vehicleListName.add(hintValue)
                        vehicleListId.add("0")
                        for (z in 0 until jsan.length()) {
                            vehicleListName.add(jsan.getJSONObject(z).optString("name"))
                            vehicleListId.add(jsan.getJSONObject(z).optString("_id"))
                        }

                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }

                    // The adapter wraps vehicleListName itself, so the spinner's positions match
                    // the list indexes the save handler uses to map the selected text back to an
                    // id.
                    val dataAdapter = ArrayAdapter<String>(
                        activity!!,
                        android.R.layout.simple_spinner_item, vehicleListName)
                    dataAdapter.setDropDownViewResource(
                        android.R.layout.simple_spinner_dropdown_item)
                    val vehicleSpinnner = view?.findViewById<Spinner>(R.id.vehicle_type_spinner)
                    vehicleSpinnner?.adapter = dataAdapter

                    // The saved id is selected after a 1000 ms delay at its index in
                    // vehicleListId; userValue "b7" with ids ["0","a1","b7"] selects position 2.
                    Handler().postDelayed({ vehicleSpinnner?.setSelection(vehicleListId.indexOf(userValue))}, 1000)


                }
                "VehicleModelName" -> {
                    aQuery?.id(R.id.model_name)?.text(userValue)
                    aQuery?.id(R.id.model_name)?.tag(fieldValue)
                    if (isEditable == "1") {
                        aQuery?.id(R.id.vmn)?.visibility(View.VISIBLE)
                        aQuery?.id(R.id.model_name)?.enabled(true)
                    }
                    if (isActive == "0") {
                        aQuery?.id(R.id.model_name_ll)?.visibility(View.GONE)
                    }
                    (view?.findViewById<View>(R.id.model_name_t) as TextInputLayout).hint = hintValue
                }
                "licenceNumber" -> {
                    aQuery?.id(R.id.licence)?.text(userValue)
                    aQuery?.id(R.id.licence)?.tag(fieldValue)
                    if (isEditable == "1") {
                        aQuery?.id(R.id.licence_edit)?.visibility(View.VISIBLE)
                        aQuery?.id(R.id.licence)?.enabled(true)
                    }
                    if (isActive == "0") {
                        aQuery?.id(R.id.licence_ll)?.visibility(View.GONE)
                    }
                    (view?.findViewById<View>(R.id.licence_t) as TextInputLayout).hint = hintValue
                }
                "address" -> {
                    aQuery?.id(R.id.address)?.text(userValue)
                    aQuery?.id(R.id.address)?.tag(fieldValue)
                    if (isEditable == "1") {
                        aQuery?.id(R.id.a_edit)?.visibility(View.VISIBLE)
                        aQuery?.id(R.id.address)?.enabled(true)
                    }
                    if (isActive == "0") {
                        aQuery?.id(R.id.address_ll)?.visibility(View.GONE)
                    }
                    (view?.findViewById<View>(R.id.address_t) as TextInputLayout).hint = hintValue
                }
                "region" -> {
                    aQuery?.id(R.id.region)?.text(userValue)
                    aQuery?.id(R.id.region)?.tag(fieldValue)
                    if (isEditable == "1") {
                        aQuery?.id(R.id.region_edit)?.visibility(View.VISIBLE)
                        aQuery?.id(R.id.region)?.enabled(true)
                    }
                    if (isActive == "0") {
                        aQuery?.id(R.id.region_ll)?.visibility(View.GONE)
                    }
                    (view?.findViewById<View>(R.id.region_t) as TextInputLayout).hint = hintValue
                }
                "state" -> {
                    aQuery?.id(R.id.state)?.text(userValue)
                    aQuery?.id(R.id.state)?.tag(fieldValue)
                    if (isEditable == "1") {
                        aQuery?.id(R.id.s_edit)?.visibility(View.VISIBLE)
                        aQuery?.id(R.id.state)?.enabled(true)
                    }
                    if (isActive == "0") {
                        aQuery?.id(R.id.state_ll)?.visibility(View.GONE)
                    }
                    (view?.findViewById<View>(R.id.state_t) as TextInputLayout).hint = hintValue
                }
                "zip" -> {
                    aQuery?.id(R.id.zip)?.text(userValue)
                    aQuery?.id(R.id.zip)?.tag(fieldValue)
                    if (isEditable == "1") {
                        aQuery?.id(R.id.z_edit)?.visibility(View.VISIBLE)
                        aQuery?.id(R.id.zip)?.enabled(true)
                    }
                    if (isActive == "0") {
                        aQuery?.id(R.id.zip_ll)?.visibility(View.GONE)
                    }
                    (view?.findViewById<View>(R.id.zip_t) as TextInputLayout).hint = hintValue
                }
                "city" -> {
                    aQuery?.id(R.id.city)?.text(userValue)
                    aQuery?.id(R.id.city)?.tag(fieldValue)
                    if (isEditable == "1") {
                        aQuery?.id(R.id.city_edit)?.visibility(View.VISIBLE)
                        aQuery?.id(R.id.city)?.enabled(true)
                    }
                    if (isActive == "0") {
                        aQuery?.id(R.id.city_ll)?.visibility(View.GONE)
                    }
                    (view?.findViewById<View>(R.id.city_t) as TextInputLayout).hint = hintValue
                }
                "country" -> {
                    if (isEditable == "1") {
                        aQuery?.id(R.id.c_edit)?.visibility(View.VISIBLE)
                        aQuery?.id(R.id.spinner)?.enabled(true)
                    }
                    if (isActive == "0") {
                        aQuery?.id(R.id.country_ll)?.visibility(View.GONE)
                    }
                    (view?.findViewById<View>(R.id.country) as TextView).text = hintValue
                    aQuery?.id(R.id.country)?.tag(fieldValue)
                    try {
                        // Built the same way as the vehicle lists, from the countries array, with
                        // ids taken from "id".
                        val country = Global.pageResponseMap["countries"]
                        val jsan = JSONArray(country)
                        if(hintValue!=null)
                            countryListName.add(hintValue)
                        countryListId.add("0")
                        for (z in 0 until jsan.length()) {
                            countryListName.add(jsan.getJSONObject(z).optString("name"))
                            countryListId.add(jsan.getJSONObject(z).optString("id"))
                        }

                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }

                    val dataAdapter = ArrayAdapter(
                        activity!!,
                        android.R.layout.simple_spinner_item, countryListName
                    )
                    dataAdapter.setDropDownViewResource(
                        android.R.layout.simple_spinner_dropdown_item)
                    countrySpinnner = view?.findViewById<Spinner>(R.id.cspinner)
                    countrySpinnner?.adapter = dataAdapter
                    // As for vehicles, the saved country id is selected after 1000 ms at its index
                    // in countryListId.
                    Handler().postDelayed({countrySpinnner?.setSelection(countryListId.indexOf(userValue))}, 1000)

                }
                "registrationNumber" -> {
                    aQuery?.id(R.id.reg_num)?.text(userValue)
                    aQuery?.id(R.id.reg_num)?.tag(fieldValue)
                    if (isEditable == "1") {
                        aQuery?.id(R.id.vrn_edit)?.visibility(View.VISIBLE)
                        aQuery?.id(R.id.reg_num)?.enabled(true)
                    }
                    if (isActive == "0") {
                        aQuery?.id(R.id.reg_num_ll)?.visibility(View.GONE)
                    }
                    (view?.findViewById<View>(R.id.reg_num_t) as TextInputLayout).hint = hintValue
                }
                "passportNumber" -> {
                    aQuery?.id(R.id.passport)?.text(userValue)
                    aQuery?.id(R.id.passport)?.tag(fieldValue)
                    if (isEditable == "1") {
                        aQuery?.id(R.id.passport_edit)?.visibility(View.VISIBLE)
                        aQuery?.id(R.id.passport)?.enabled(true)
                    }
                    if (isActive == "0") {
                        aQuery?.id(R.id.passport_ll)?.visibility(View.GONE)
                    }
                    (view?.findViewById<View>(R.id.passport_t) as TextInputLayout).hint = hintValue
                }
                "documents" -> {
                }

            }

       }
        // The form becomes visible only after every row has been configured. When called from the
        // load callback, the view is present because success returns early if it is gone.
        val main_row=getView()?.findViewById<LinearLayout>(R.id.profile_parent)
        main_row!!.visibility=View.VISIBLE
        dialog?.dismiss()
    }

}
