// Stands in for a device running the app: the start command runs this (mvn -B test -Dtest=StartApp
// -Dsurefire.failIfNoSpecifiedTests=false). It starts the stand-in server, gives the device its location
// permission and a fix, runs SplashActivity under Robolectric and follows the screens the app opens up to
// Login, the first screen a new user sees, saving a PNG of each in target/screens.
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.deliveryboy.com.SplashActivity;
import android.deliveryboy.com.activity.Login;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
    static final File SCREENS = new File("target/screens");

    @Test
    public void start() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager location = shadowOf(app.getSystemService(LocationManager.class));
        location.setLocationEnabled(true);
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        SCREENS.mkdirs();

        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        int shown = 1;
        save(screen, shown++ + "-" + screen.getClass().getSimpleName());
        long end = System.currentTimeMillis() + 60_000;
        while (!(screen instanceof Login) && System.currentTimeMillis() < end) {
            // The device's fix, as a moving phone would report it; the answers come back on the main thread.
            location.simulateLocation(fix(51.5136, -0.1365));
            idle(20);
            // Robolectric only records an activity the app starts, unlike a device, which would
            // launch it. So this loop builds each next screen itself, and the screen before it is
            // never paused or stopped.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
                idle(5);
                save(screen, shown++ + "-" + screen.getClass().getSimpleName());
            }
        }
        Assert.assertTrue("the app did not reach Login; last screen " + screen.getClass().getSimpleName(), screen instanceof Login);
        System.out.println("Screens saved in " + SCREENS.getAbsolutePath());
    }

    /** Runs the main looper for times x 50 ms of device time while the network answers arrive. */
    public static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    public static Location fix(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    /** Draws the screen and the dialog showing over it (if any) into target/screens/name.png. */
    static void save(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            canvas.translate((bitmap.getWidth() - top.getWidth()) / 2f, (bitmap.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(new File(SCREENS, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + name + ": " + activity.getClass().getName());
    }
}
