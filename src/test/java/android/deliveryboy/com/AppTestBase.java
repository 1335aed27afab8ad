package android.deliveryboy.com;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

import stubserver.StartApp;
import stubserver.StubServer;

/**
 * Shared setup of the tests: the stand-in server with its data reloaded, a device with location
 * permission granted, its providers on and its id set, and the ways a user reaches a screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class AppTestBase {
    /**
     * The rider the tests log in as. The server's data must hold this rider.
     */
    public static final String EMAIL = "rider@example.com";
    public static final String PASSWORD = "rider123";
    /** Addresses for the app's requests on the server that answer 404, and 200 with a body that isn't JSON (a picture). */
    public static final String MISSING = "https://localhost/none";
    public static final String NOT_JSON = "https://localhost/uploads/rider.png";

    protected Application app;
    protected ShadowLocationManager location;

    @Before
    public void device() {
        // start, then reset, so each test begins from the loaded data whatever an earlier test
        // changed.
        StubServer.start();
        StubServer.reset();
        app = RuntimeEnvironment.getApplication();
        // Granted before any activity starts, so the app's location requests aren't refused.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        location = shadowOf(app.getSystemService(LocationManager.class));
        location.setLocationEnabled(true);
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // A fixed ANDROID_ID gives every run the same device id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    }

    /** Runs the main looper while answers arrive from the server, until the condition holds (at most 20 s). */
    public static void idleUntil(BooleanSupplier condition) {
        // The loop gives up after 20 s without failing; callers assert afterwards.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(1);
        }
    }

    /** Runs the main looper for times x 50 ms of device and real time. */
    public static void idle(int times) {
        try {
            StartApp.idle(times);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** A fix from the device's gps at the given place. */
    public void fix(double lat, double lng) {
        location.simulateLocation(StartApp.fix(lat, lng));
    }

    /** Starts the activity the given one started last, as the system would; null if it started none. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start and resume.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Launches SplashActivity with the intent (null: from the launcher) and follows the screens it opens until one of the type shows. */
    public <T extends Activity> T launch(Intent intent, Class<T> until) {
        Activity screen = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // After 30 s the assertTrue below names the screen actually reached.
        long end = System.currentTimeMillis() + 30_000;
        while (!until.isInstance(screen) && System.currentTimeMillis() < end) {
            // A fresh fix each round, so a screen waiting for a location can move on.
            fix(51.5136, -0.1365);
            idle(4);
            Activity started = next(screen);
            // With no new activity, the same screen is waited on again.
            if (started != null) {
                screen = started;
            }
        }
        assertTrue("reached " + screen.getClass().getSimpleName() + ", not " + until.getSimpleName(), until.isInstance(screen));
        return until.cast(screen);
    }

    /** The rider's saved login, as a previous login leaves it: start-up then logs in silently. */
    public void savedLogin(String email, String password) {
        // commit writes at once, so the login is stored before SplashActivity reads it.
        app.getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE).edit()
                .putString("email", email).putString("pass", password).commit();
    }
}
