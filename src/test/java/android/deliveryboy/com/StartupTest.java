/*
 * Runs two launcher start-ups end to end. In the first, the splash is denied location, granted it
 * and given a fix before it reaches Login; in the second, a saved login reaches Home.
 */
package android.deliveryboy.com;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.deliveryboy.com.activity.HomeActivity;
import android.deliveryboy.com.activity.Login;
import android.deliveryboy.com.utils.Global;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Start-up from the launcher. */
public class StartupTest extends AppTestBase {

    /** A first start asks for location, takes a fix, loads the settings and shows Login. */
    @Test
    public void firstStartAsksForLocationAndReachesLogin() {
        // Denied, so the splash must ask for location.
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        idle(4);
        assertEquals(ACCESS_FINE_LOCATION, shadowOf(splash.get()).getLastRequestedPermission().requestedPermissions[0]);
        // Drops whatever the splash started while waiting, so the later check sees only what
        // starts after the fix.
        shadowOf(splash.get()).getNextStartedActivity();
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        // Reports the grant to the splash as the system would after the permission dialog.
        splash.get().onRequestPermissionsResult(4548, new String[] {ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The pause and resume cycle runs the splash's resume path again, now with the permission
        // granted.
        splash.pause().resume();
        idle(4);
        // The fix's latitude must end up stored as the string "51.52".
        fix(51.52, -0.1);
        idleUntil(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        assertEquals(Login.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("51.52", Global.userLatitude);
        assertEquals("Delivery Rider", Global.appName);
    }

    /** With a saved login, start-up logs in silently and opens Home. */
    @Test
    public void savedLoginOpensHomeWithTheRider() {
        savedLogin(EMAIL, PASSWORD);
        HomeActivity home = launch(null, HomeActivity.class);
        // The title joins the rider's first and last names: "Sam Rider".
        assertEquals("Sam Rider", ((TextView) home.findViewById(R.id.title)).getText().toString());
    }
}
