/*
 * Builds a loader Dialog from the progress_dialog layout with the given message in its title; the
 * caller shows it and dismisses it.
 */
package android.deliveryboy.com.utils

import android.app.Activity
import android.app.Dialog
import android.deliveryboy.com.R
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.widget.TextView

class DProgressDialog {

    companion object {
        @JvmStatic
        fun progressDialog( activity: Activity,loader_msg: String): Dialog {

            val dialog = Dialog(activity)
            val view = LayoutInflater.from(activity).inflate(R.layout.progress_dialog, null)
            val title=view.findViewById(R.id.title) as TextView
            title.text=loader_msg
            dialog.setContentView(view)
            // Not cancellable, so back presses and outside taps leave it open until code dismisses
            // it.
            dialog.setCancelable(false)

            // A transparent window background lets only the layout's own shape show.
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))


            return dialog
        }

    }
}
