/*
 * Shows a server-error dialog on the task's activity with the held exception's message.
 */
package android.deliveryboy.com

import android.deliveryboy.com.utils.Global

class UpdateJsonRunnable(private val task: UpdateJsonTask, private val e: Exception?) : Runnable {

    override fun run() {
        Global.customDialog(task.activity, Global.serverError + " " + e!!.message)
    }

}
