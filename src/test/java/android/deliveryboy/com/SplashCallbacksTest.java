/*
 * Tests start-up's callbacks by calling them directly on a splash created with location denied, so
 * the splash waits and does not move on by itself. Each test feeds in answer strings as the server
 * or the network would give them. It then checks the Global settings they fill and, through
 * opensLogin, that Login was started. manifestCache writes a real cache file and deletes what it
 * created.
 */
package android.deliveryboy.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.deliveryboy.com.activity.Login;
import android.deliveryboy.com.utils.Global;
import android.graphics.Color;

import java.io.File;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start-up's rules: SplashApiCallback's manifest paths, SplashPagesCallback's settings and silent login. */
public class SplashCallbacksTest extends AppTestBase {
    /**
     * The path the manifest is cached at; manifestCache reads and overwrites it.
     */
    private static final File CACHE = new File("/data/data/android.deliveryboy.com/files/files/manifast.json");
    private SplashActivity splash;
    private SplashApiCallback manifest;
    private String asset;

    @Before
    public void splashWaitingForPermission() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        // The callback gets its own UpdateJsonTask, so tests can call success and failure without
        // sending any request.
        manifest = new SplashApiCallback(new UpdateJsonTask(splash, splash, "https://localhost/webservices/"));
        // The bundled manifest text, compared with what gets cached and edited to make newer or
        // cached copies.
        asset = Global.getJSONFromAsset(splash, "www/manifest.json");
    }

    private void opensLogin() {
        // A one-slot array, because the lambda cannot assign a local; it keeps the last poll's
        // result for the assertion.
        boolean[] login = new boolean[1];
        idleUntil(() -> {
            // Each poll takes the next started intent off the queue, so activities started earlier
            // than Login are skipped.
            Intent started = shadowOf(splash).getNextStartedActivity();
            return login[0] = started != null && started.getComponent() != null && started.getComponent().getClassName().equals(Login.class.getName());
        });
        assertTrue("Login opened", login[0]);
    }

    /** A "null" answer, a "failure" and same_version each read the asset, then load the pages; a lost connection says so. */
    @Test
    public void manifestAnswers() throws Exception {
        // Cleared so that the asserted values can only come from reading the asset.
        Global.appId = Global.pageIdentifire = Global.currencyFormat = "";
        // "null\n" is what Backend's Manifast.php returns when the app's prevVersion equals the
        // current version.
        manifest.success("null\n");
        assertEquals("deliveryapp1|dd101|£", Global.appId + "|" + Global.pageIdentifire + "|" + Global.currencyFormat);
        opensLogin();

        Global.jsonObject = new JSONObject();
        Global.appId = "";
        // An unknown-app failure still falls back to the asset.
        manifest.success("{\"status\":\"failure\",\"msg\":\"Unknown app\"}");
        assertEquals("Delivery Rider|deliveryapp1", Global.jsonObject.getJSONObject("appData").getString("appName") + "|" + Global.appId);
        opensLogin();

        Global.jsonObject = new JSONObject();
        Global.appId = "";
        // A same_version status passed through failure() falls back to the asset as well.
        manifest.failure("{\"status\":\"same_version\"}");
        assertEquals("Delivery Rider|deliveryapp1", Global.jsonObject.getJSONObject("appData").getString("appName") + "|" + Global.appId);
        opensLogin();

        // A connection error gives the connectivity dialog instead of loading the pages.
        manifest.failure("java.net.ConnectException: Failed to connect to localhost/127.0.0.1:443");
        assertEquals("Internet connectivity is not available", LoginTest.dialogText());
    }

    /** A newer manifest is cached and taken; a later "null" answer reads the cached one. */
    @Test
    public void manifestCache() throws Exception {
        File created = CACHE;
        // Climbs to the highest missing ancestor of CACHE, so that finally removes only what this
        // test created.
        while (!created.getParentFile().exists()) {
            created = created.getParentFile();
        }
        try {
            // Version "1.0" becomes "2.0"; the newer text must be written to CACHE unchanged, and
            // its version taken.
            String newer = asset.replace("\"1.0\"", "\"2.0\"");
            manifest.success(newer);
            assertEquals(newer, Files.readString(CACHE.toPath()));
            assertEquals("2.0", Global.prevVersion);
            opensLogin();

            // The cached copy's app name is changed, so the next check shows that the cache, not
            // the asset, was read; its version is still "1.0".
            Files.writeString(CACHE.toPath(), asset.replace("Delivery Rider", "Cached Rider"));
            manifest.success("null\n");
            assertEquals("1.0", Global.prevVersion);
            opensLogin();
            assertEquals("Cached Rider", Global.appName);
        } finally {
            // Deepest paths come first, so each folder is empty when it is deleted.
            Files.walk(created.toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
        }
    }

    /** A silent login that can't reach the server closes the loader and says so on the splash. */
    @Test
    public void failedSilentLoginClosesTheLoader() throws Exception {
        // Gives the connectivity message a known text.
        Global.pageLanguageSetting.put("Internet_Connectivity_Is_Not_Available", "Internet connectivity is not available");
        // The loader the splash showed when it was created.
        Dialog loader = ShadowDialog.getLatestDialog();
        assertTrue(loader.isShowing());
        new LoginApiCallBack(new SplashPagesCallback(splash), EMAIL, PASSWORD, new HashMap<>())
                .failure("java.net.ConnectException: Failed to connect to localhost/127.0.0.1:443");
        assertFalse(loader.isShowing());
        assertEquals("Internet connectivity is not available", LoginTest.dialogText());
    }

    /** The pages answer fills the language and style settings; a refused silent login clears the saved login and opens Login with the message. */
    @Test
    public void pagesAndRefusedSilentLogin() {
        // The saved password differs from the server's, so the silent login gets Backend's
        // "Invalid email or password".
        savedLogin(EMAIL, "changed");
        // Cleared so that the asserted values can only come from the pages answer.
        Global.fPass = Global.loaderMsg = Global.units = Global.publishKey = "";
        Global.firstBtnBgColor = Global.firstBtnBgColorTextcolor = Global.secondBtnBgColor = Global.secondBtnBgColorTextcolor = 0;
        splash.sendParam();
        opensLogin();
        assertEquals("Invalid email or password", ShadowToast.getTextOfLatestToast());
        // The refused login emptied the saved preferences.
        assertTrue(app.getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE).getAll().isEmpty());
        assertEquals("Forgot password?|Loading...|km|pub-c-local", Global.fPass + "|" + Global.loaderMsg + "|" + Global.units + "|" + Global.publishKey);
        assertEquals(Color.parseColor("#1E88E5"), Global.firstBtnBgColor);
        assertEquals(Color.WHITE, Global.firstBtnBgColorTextcolor);
        assertEquals(Color.parseColor("#43A047"), Global.secondBtnBgColor);
        assertEquals(Color.WHITE, Global.secondBtnBgColorTextcolor);
    }
}
