/*
 * Runnable holding one pickup button and making it visible when run.
 */
package android.deliveryboy.com.fragments;

import android.view.View;
import android.widget.Button;

class HomeMapFragmentShowPickup implements Runnable {
    final Button pickup;

    HomeMapFragmentShowPickup(Button pickup) {
        this.pickup = pickup;
    }

    @Override
    public void run() {
        pickup.setVisibility(View.VISIBLE);
    }
}
