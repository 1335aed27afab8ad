package android.deliveryboy.com.fragments;

import android.view.View;
import android.widget.Button;

/**
 * Runnable that makes the completed button visible, to be posted to the UI thread.
 */
class HomeMapFragmentShowCompleted implements Runnable {
    final HomeMapFragment homeMapFragment;
    final Button completed;

    HomeMapFragmentShowCompleted(HomeMapFragment homeMapFragment, Button completed) {
        this.homeMapFragment = homeMapFragment;
        this.completed = completed;
    }

    @Override
    public void run() {
        completed.setVisibility(View.VISIBLE);
    }
}
