/*
 * Shows the order history for Global.deliveryBoyId in a list, filtered by an optional from/to date
 * range and a payment-mode spinner. onCreateView sets up the toolbar, the two date buttons and the
 * spinner, wires the search icon to getData, and runs one load at once with empty filters. Each
 * date button records which end it edits in date, then opens a picker whose listener fills
 * fromTimeStamp or toTimeStamp and the button label. getData reads those fields and label and
 * posts them through Global.makeHTTPRequest. When the status is "1", it turns the data array into
 * string maps shown by CurrentDeliveriesAdapter.
 */
package android.deliveryboy.com.fragments

import android.app.DatePickerDialog
import android.app.Dialog
import android.deliveryboy.com.R
import android.deliveryboy.com.adapters.CurrentDeliveriesAdapter
import android.deliveryboy.com.utils.ApiCallback
import android.deliveryboy.com.utils.DProgressDialog
import android.deliveryboy.com.utils.Global
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.DatePicker
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.androidquery.AQuery

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.Locale

import org.json.JSONObject

class DeliveryHistory : Fragment() {
    /**
     * Holds a "dd-MM-yyyy" string set by myDateListener. It is empty until a date is picked, and
     * both ends are cleared again when a range is rejected.
     */
    var fromTimeStamp = ""
    var toTimeStamp = ""
    var viewDH: View? = null
    var aQuery: AQuery? = null
    var recyclerView: RecyclerView? = null
    /**
     * The same list instance is reused by every response: it is cleared before each refill, and
     * each new adapter is handed this list.
     */
    var list: ArrayList<HashMap<String, String>> = ArrayList()
    var dialog: Dialog? = null
    /**
     * Holds the spinner position as text, or "" for the first entry, and is sent as cashMode by
     * getData.
     */
    var label = ""
    var tDate: Button? = null
    var fDate: Button? = null
    /**
     * Tells myDateListener which button opened the picker: "1" for the from button, "2" for the to
     * button. It is "0" until a button is clicked, and for any other value the listener changes
     * nothing.
     */
    var date = "0"
    /**
     * This placeholder is built from three language strings. It is shown on both buttons until a
     * date is picked, and it is restored when a range is rejected.
     */
    var dateLang: String? = null
    var spinner: Spinner? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewDH = inflater.inflate(R.layout.delivery_history, container, false)
        aQuery = AQuery(activity, viewDH)

        //-----Toolbar Name Change-----
        if (activity != null) {
            val toolbar = activity!!.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)
            // The try covers a missing or wrong title view: the exception is printed, and the menu
            // clearing below still runs.
            try {
                val toolbar_tv = toolbar.findViewById<TextView>(R.id.toolbar_tv)

                toolbar_tv.text = Global.pageLanguageSetting.optString("delivery_history_foodcourt")
                toolbar_tv.setTextColor(Global.ToolbartextColor)

            } catch (e: Exception) {
                e.printStackTrace()
            }


//     ----CODE TO REMOVE MENU ITEM FROM TOOLBAR-----
            if(toolbar!=null)
                // Clears any menu items the activity's toolbar already holds, so none show on this
                // page.
                toolbar.menu?.clear()
        }

        tDate = viewDH?.findViewById(R.id.toTimeStamp)
        fDate = viewDH?.findViewById(R.id.fromTimeStamp)



        // The spinner shows these three texts in this order, and the listener uses the index as
        // the filter value.
        val statusArray = arrayOf(Global.pageLanguageSetting.optString("confirm_ecompayment_method_mcom"),
                Global.pageLanguageSetting.optString("Dd_Cash"),
                Global.pageLanguageSetting.optString("Dd_Online"))
        dateLang = "${Global.pageLanguageSetting.optString("AUCTION_DD")}/${Global.pageLanguageSetting.optString("AUCTION_MM")}/${Global.pageLanguageSetting.optString("AUCTION_YYYY")}"
        tDate?.text = dateLang
        fDate?.text = dateLang

        spinner = viewDH?.findViewById(R.id.spinner)
        try {
            val dataAdapter = activity?.let { ArrayAdapter(it, R.layout.spinner_item, statusArray) }
            dataAdapter?.setDropDownViewResource(R.layout.dropdown_view_resource)
            spinner?.adapter = dataAdapter
            spinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(arg0: AdapterView<*>, parent: View, position: Int, arg3: Long) {
                    label = arg0.getItemAtPosition(position).toString()
                    // The first entry maps to "", and the others map to their index: for example,
                    // picking the second entry gives label "1".
                    label = if (label == (Global.pageLanguageSetting.optString("confirm_ecompayment_method_mcom"))) "" else "$position"
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
        } catch (ignored: Exception) {
        }

        // date must be set before show(), since the listener reads it when the user confirms a
        // choice.
        aQuery?.id(R.id.toTimeStamp)?.button?.setOnClickListener {
            date = "2"
            createDialogWithoutDateField().show()
        }

        aQuery?.id(R.id.fromTimeStamp)?.button?.setOnClickListener {
            date = "1"
            createDialogWithoutDateField().show()

        }

        // Search repeats the request with whatever dates and label are currently stored.
        aQuery?.id(R.id.search)?.imageView?.setOnClickListener { getData() }

        // The first load runs with fromTimeStamp, toTimeStamp and label all still empty.
        getData()
        return viewDH
    }

    fun getData() {
        // The progress dialog is dismissed once the response parses as JSON; a parse failure goes
        // to failure(), which dismisses it and shows the error.
        dialog = activity?.let { DProgressDialog.progressDialog(it, Global.loaderMsg) }
        dialog?.show()
        val params = HashMap<String, String>()
        params["method"] = "deliveryBoyOrderHistory"
        params["appId"] = Global.appId
        params["pageId"] = Global.pageIdentifire
        params["deliveryBoyId"] = Global.deliveryBoyId
        params["lang"] = Global.lang
        //unset dates are sent as empty timestamps
        if (aQuery?.id(R.id.fromTimeStamp)?.button?.tag == "DD / MM / YY")
            params["fromTimestamp"] = ""
        else
            params["fromTimestamp"] = fromTimeStamp


        if (aQuery?.id(R.id.toTimeStamp)?.button?.tag == "DD / MM / YY")
            params["toTimestamp"] = ""
        else
            params["toTimestamp"] = toTimeStamp


        // A label of "0" and the "" from the first entry both send an empty cashMode, while "1" or
        // "2" pass through unchanged.
        if (label == "0") params["cashMode"] = "" else params["cashMode"] = label
        Global.makeHTTPRequest(Global.DURL, params, activity, object : ApiCallback<String> {
            override fun success(t: String?) {
                var response: JSONObject? = null
                try {
                    // If the body is not JSON, the catch routes it to failure(), which dismisses
                    // the dialog and reports the raw text.
                    response = JSONObject(t)
                    if (dialog != null) {
                        dialog?.dismiss()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    failure(t)
                    return
                }
                var success = false
                try {
                    success = response?.optString("status") == "1"
                } catch (e2: Exception) {
                    e2.printStackTrace()
                    return
                }
                try {
                    if (success) {
                        // getJSONArray throws when "data" is missing or is not an array. The catch
                        // below then only prints the error, and the old list stays on screen.
                        val ar = response!!.getJSONArray("data")
                        if (ar.length() > 0) {
                            // Clearing first keeps repeated searches from appending to earlier
                            // results.
                            list.clear()
                            for (i in 0 until ar.length()) {
                                val map = HashMap<String, String>()
                                val obj = ar.getJSONObject(i)
                                for (k in obj.keys()) {
                                    // optString turns every value into text: {"id":5} gives
                                    // map["id"] = "5", and nested objects are stored as their JSON
                                    // text.
                                    map[k] = obj.optString(k)
                                }
                                list.add(map)
                            }
                            println("map data :$list")
                            recyclerView = viewDH?.findViewById(R.id.recycler_view)

                            // Each response builds a new adapter and layout manager instead of
                            // updating the old adapter.
                            val adapter = CurrentDeliveriesAdapter(activity, list)
                            val mLayoutManager: RecyclerView.LayoutManager = LinearLayoutManager(context)
                            recyclerView?.layoutManager = mLayoutManager
                            recyclerView?.itemAnimator = DefaultItemAnimator()
                            recyclerView?.adapter = adapter
                        } else {
                            // When the data array is empty, the message is shown and an empty
                            // adapter is set, so earlier results disappear.
                            Global.customDialog(activity, response!!.optString("msg"))
                            list.clear()
                            recyclerView = viewDH?.findViewById(R.id.recycler_view)
                            val adapter = CurrentDeliveriesAdapter(activity, list)
                            val mLayoutManager: RecyclerView.LayoutManager = LinearLayoutManager(context)
                            recyclerView?.layoutManager = mLayoutManager
                            recyclerView?.itemAnimator = DefaultItemAnimator()
                            recyclerView?.adapter = adapter
                        }
                    } else {
                        // When the status is not "1", only the message is shown; the list and the
                        // RecyclerView keep their previous contents.
                        Global.customDialog(activity, response!!.optString("msg"))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun failure(t: String?) {
                dialog?.dismiss()
                // Text containing "ConnectException" gets the no-internet alert, and any other
                // failure shows the server error followed by the raw text.
                if (t != null && t.contains("ConnectException")) {
                    Global.showAlertDialogNoInternet(activity)
                } else {
                    Global.customDialog(activity, Global.serverError + "\n" + t)
                }
            }
        })
    }

    private val myDateListener = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
        var day = dayOfMonth.toString()
        // Pads single-digit days: dayOfMonth 7 becomes "07".
        if (dayOfMonth < 10) {
            day = "0$dayOfMonth"
        }
        println("asd")
        // monthOfYear is zero-based, so 9 through 11 are written as is, and lower months get a
        // leading "0" in the else branch.
        if (monthOfYear + 1 >= 10) {
            if (date == "1") {
                // substring(2) keeps the last two digits of a four-digit year, so the label
                // matches the "dd/MM/yy" pattern used in the check below.
                fDate?.text = "$day/${monthOfYear + 1}/${year.toString().substring(2)}"
                fromTimeStamp = "$day-${monthOfYear + 1}-$year"
            } else if (date == "2") {
                tDate?.text = "$day/${monthOfYear + 1}/${year.toString().substring(2)}"
                toTimeStamp = "$day-${monthOfYear + 1}-$year"
                try {
                    // The order check runs only in this branch, after the to-date is set. It
                    // parses both button labels, not the stored timestamps.
                    val dateFormat = SimpleDateFormat("dd/MM/yy", Locale.getDefault())
                    val strDate = dateFormat.parse(tDate?.text.toString())
                    val sDate = dateFormat.parse(fDate?.text.toString())
                    // If the from-date is later, both ends are reset to the placeholder and
                    // cleared, and an info dialog is shown. If either label fails to parse, the
                    // exception is only printed and the choice stays.
                    if (sDate.after(strDate)) {
                        println("yes")
                        tDate?.text = dateLang
                        fDate?.text = dateLang
                        toTimeStamp = ""
                        fromTimeStamp = ""
                        Global.showAlertDialogInfo(activity,
                                Global.appName, Global.pageLanguageSetting.optString("Dd_Invalid_date"), false, false)
                    } else println("no")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            if (date == "1") {
                // Example: day 7 with monthOfYear 2 gives "07/03/" plus the two-digit year on the
                // button, and "07-03-" plus the full year in fromTimeStamp.
                fDate?.text = "$day/0${monthOfYear + 1}/${year.toString().substring(2)}"
                fromTimeStamp = "$day-0${monthOfYear + 1}-$year"
            } else if (date == "2") {
                tDate?.text = "$day/0${monthOfYear + 1}/${year.toString().substring(2)}"
                toTimeStamp = "$day-0${monthOfYear + 1}-$year"
                try {
                    val dateFormat = SimpleDateFormat("dd/MM/yy", Locale.getDefault())
                    val strDate = dateFormat.parse(tDate?.text.toString())
                    val sDate = dateFormat.parse(fDate?.text.toString())
                    if (sDate.after(strDate)) {
                        println("yes")
                        tDate?.text = dateLang
                        fDate?.text = dateLang
                        toTimeStamp = ""
                        fromTimeStamp = ""
                        Global.showAlertDialogInfo(activity,
                                Global.appName, Global.pageLanguageSetting.optString("Dd_Invalid_date"), false, false)
                    } else println("no")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Builds a date picker that opens at today's date and reports the choice to myDateListener. It
     * tries to hide the day column so that only month and year show.
     */
    private fun createDialogWithoutDateField(): DatePickerDialog {
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        // dpd is null only when the fragment has no context, and the !! calls below then throw.
        val dpd: DatePickerDialog? = context?.let { DatePickerDialog(it, myDateListener, year, month, day) }
        try {
            // hide the day column of the picker through its private fields
            val dialogFields = dpd!!.javaClass.declaredFields
            for (spinnerField in dialogFields) {
                // Reflection finds the dialog's private "mDatePicker" field, then searches that
                // field's declared type for "mDaySpinner" and sets it to GONE.
                if (spinnerField.name == "mDatePicker") {
                    spinnerField.isAccessible = true

                    val datePicker = spinnerField.get(dpd!!) as DatePicker

                    val datePickerFields = spinnerField.getType().declaredFields

                    for (pickerField in datePickerFields) {
                        Log.i("test", pickerField.name)
                        if ("mDaySpinner" == pickerField.name) {
                            pickerField.isAccessible = true
                            val dayPicker = pickerField.get(datePicker)
                            (dayPicker as View).visibility = View.GONE
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            // If reflection fails, the error is printed and the dialog is still returned, with all
            // columns visible.
            ex.printStackTrace()
        }

        return dpd!!
    }
}
