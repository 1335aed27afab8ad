/*
 * A spinner that opens a multi-choice dialog instead of a dropdown, and shows the checked items as
 * its single line of text. setItems must run first, because it creates the _items and mSelection
 * arrays that every other method reads with !!. performClick binds the dialog to those arrays.
 * onClick keeps mSelection in step and rewrites the one string held by simpleAdapter. The positive
 * button passes the checked strings to apiCallBack.
 */
package android.deliveryboy.com.utils

import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.widget.ArrayAdapter
import android.widget.SpinnerAdapter
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSpinner
import java.util.Arrays
import java.util.LinkedList

class MultipleSelectionSpinner : AppCompatSpinner, DialogInterface.OnMultiChoiceClickListener {
    private var simpleAdapter: ArrayAdapter<String>? = null
    private var btnText: String? = null
    private var _items: Array<String>? = null
    private var mSelection: BooleanArray? = null
    private var sbLength: Int = 0

    constructor(context: Context) : super(context) {
        simpleAdapter = ArrayAdapter(
            context, android.R.layout.simple_spinner_item
        )
        // This calls the superclass directly, because the overridden setAdapter below always
        // throws; this internal adapter is the only one the spinner can hold.
        super.setAdapter(simpleAdapter)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        simpleAdapter = ArrayAdapter(
            context, android.R.layout.simple_spinner_item
        )
        super.setAdapter(simpleAdapter)
    }

    override fun onClick(dialog: DialogInterface, which: Int, isChecked: Boolean) {
        // The which index comes from the dialog rows built from _items, which has the same length
        // as mSelection.
        if (mSelection != null && which < mSelection!!.size) {
            mSelection!![which] = isChecked
            simpleAdapter!!.clear()
            // With items A, B and C, where A and C are checked, the text becomes "A, C". With
            // nothing checked it is empty, so the placeholder is shown instead.
            if (buildSelectedItemString().isNotEmpty()) {
                simpleAdapter!!.add(buildSelectedItemString())
            } else {
                simpleAdapter!!.add("Tap to select")
            }
        } else {
            throw java.lang.IllegalArgumentException("Argument 'which' is out of bounds")
        }
    }

    override fun performClick(): Boolean {
        val builder = AlertDialog.Builder(context)
        builder.setMultiChoiceItems(_items, mSelection, this)
        // The callback receives the list's toString form, for example "[A, C]", not the
        // comma-joined text shown on the spinner.
        builder.setPositiveButton(btnText) { dialog, which ->
            apiCallBack?.success(getSelectedStrings().toString())
        }
        builder.show()
        return true
    }

    override fun setAdapter(adapter: SpinnerAdapter) {
        throw RuntimeException("setAdapter is not supported by MultiSelectSpinner.")
    }

    private var apiCallBack: ApiCallback<String>? = null
    fun setItems(
        items: List<String>,
        title: String,
        buttonText: String,
        apiCallBack: ApiCallback<String>
    ) {
        _items = items.toTypedArray()
        // A new array starts with every flag false, so calling setItems again drops any earlier
        // selection.
        mSelection = BooleanArray(_items!!.size)
        simpleAdapter!!.clear()
        simpleAdapter!!.add(title)
        btnText = buttonText
        Arrays.fill(mSelection!!, false)
        this.apiCallBack = apiCallBack
    }

    /**
     * Every flag is cleared before the range check, so an out-of-range index leaves nothing
     * selected and then throws.
     */
    override fun setSelection(index: Int) {
        for (i in mSelection!!.indices) {
            mSelection!![i] = false
        }
        if (index >= 0 && index < mSelection!!.size) {
            mSelection!![index] = true
        } else {
            throw java.lang.IllegalArgumentException("Index $index is out of bounds.")
        }
        simpleAdapter!!.clear()
        simpleAdapter!!.add(buildSelectedItemString())
    }

    private fun getSelectedStrings(): ArrayList<String> {
        val sel: ArrayList<String> = ArrayList()
        for (i in _items!!.indices) {
            if (mSelection!![i]) {
                sel.add(_items!![i])
            }
        }
        return sel
    }

    /**
     * Returns the checked positions in ascending order, or an empty list when none are checked.
     */
    fun getSelectedIndicies(): List<Int> {
        val sel: MutableList<Int> = LinkedList()
        for (i in _items!!.indices) {
            if (mSelection!![i]) {
                sel.add(i)
            }
        }
        return sel
    }

    /**
     * Returns the same comma-joined text as buildSelectedItemString, or an empty string when
     * nothing is checked.
     */
    fun getSelectedItemsAsString(): String {
        var seletedStrings = ""
        val builder = StringBuilder()
        var foundOne = false
        for (i in _items!!.indices) {
            if (mSelection!![i]) {
                if (foundOne) {
                    builder.append(", ")
                }
                foundOne = true
                builder.append(_items!![i])
                seletedStrings = builder.toString()
            }
        }
        return seletedStrings
    }

    private fun buildSelectedItemString(): String {
        val sb = StringBuilder()
        var foundOne = false

        for (i in _items!!.indices) {
            if (mSelection!![i]) {
                if (foundOne) {
                    sb.append(", ")
                }
                foundOne = true
                sb.append(_items!![i])
            }
        }
        sbLength = sb.length
        return sb.toString()
    }
}
