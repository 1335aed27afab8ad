/*
 * Runnable that makes the given completed button visible when run; Android views must be changed
 * on their UI thread.
 */
package android.deliveryboy.com.fragments;

import android.view.View;
import android.widget.Button;

class HomeMapFragmentShowCompleted implements Runnable {
    final Button completed;

    HomeMapFragmentShowCompleted(Button completed) {
        this.completed = completed;
    }

    @Override
    public void run() {
        completed.setVisibility(View.VISIBLE);
    }
}
