/*
 * Adds a click listener that runs action only when at least debounceTime milliseconds have passed
 * since the last accepted click.
 */
package android.deliveryboy.com.utils

import android.os.SystemClock
import android.view.View

/**
 * Click with debounce extension functions on view
 */

fun View.clickWithDebounce(debounceTime: Long = 1000L, action: (View) -> Unit) {
    this.setOnClickListener(object : View.OnClickListener {
        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            if (SystemClock.elapsedRealtime() - lastClickTime < debounceTime) return
            else action(v)

            // Only accepted clicks update the time. With the default of 1000 ms, clicks at 0 and
            // 1200 ms run, but a click at 600 ms is dropped.
            lastClickTime = SystemClock.elapsedRealtime()
        }
    })
}
