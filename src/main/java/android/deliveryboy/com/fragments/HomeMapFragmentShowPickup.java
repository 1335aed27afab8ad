package android.deliveryboy.com.fragments;

import android.view.View;
import android.widget.Button;

/**
 * Runnable that makes the pickup button visible, to be posted to the UI thread.
 */
class HomeMapFragmentShowPickup implements Runnable {
    final HomeMapFragment homeMapFragment;
    final Button pickup;

    HomeMapFragmentShowPickup(HomeMapFragment homeMapFragment, Button pickup) {
        this.homeMapFragment = homeMapFragment;
        this.pickup = pickup;
    }

    @Override
    public void run() {
        pickup.setVisibility(View.VISIBLE);
    }
}
