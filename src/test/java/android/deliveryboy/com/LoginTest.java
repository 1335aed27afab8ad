/*
 * Exercises the login screen against the stub server. Empty fields are refused on the device, a
 * wrong password shows the server's error, and the right one opens Home, saves the credentials and
 * flags the rider logged in. The second test follows the forgot-password link. It points the
 * static Global.DURL at failing endpoints to check that the loader closes with a server-error
 * dialog, then restores it so a known email gets the reset answer.
 */
package android.deliveryboy.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.deliveryboy.com.activity.HomeActivity;
import android.deliveryboy.com.activity.Login;
import android.deliveryboy.com.fragments.ForgotPassword;
import android.deliveryboy.com.utils.Global;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** The login screen and the forgot-password screen it opens. */
public class LoginTest extends AppTestBase {

    /** The message of the dialog showing last, null if none shows. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that exists but is no longer showing counts as none, so a wait on a non-null
        // result ends only on a message that is currently up.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Empty fields refused, a wrong password shows the server's message, the right one opens Home and is saved. */
    @Test
    public void logIn() {
        Login login = launch(null, Login.class);
        // loginResponseMap is static and outlives each test, so it is cleared before the first
        // click to start from no stored response.
        Global.loginResponseMap.clear();
        login.findViewById(R.id.login).performClick();
        assertEquals("Please enter a valid email and password", ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.email)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        login.findViewById(R.id.login).performClick();
        // The server's answer comes back later, so the test idles until an error dialog is
        // showing.
        idleUntil(() -> dialogText() != null);
        assertEquals("Invalid email or password", dialogText());

        ((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
        login.findViewById(R.id.login).performClick();
        idleUntil(login::isFinishing);
        HomeActivity home = (HomeActivity) next(login);
        assertEquals("Sam Rider", ((TextView) home.findViewById(R.id.title)).getText().toString());
        SharedPreferences prefs = app.getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE);
        // Joining both stored values checks the email and the password in one assertion. A missing
        // key reads as empty and fails it.
        assertEquals(EMAIL + "/" + PASSWORD, prefs.getString("email", "") + "/" + prefs.getString("pass", ""));
        assertEquals("1", StubServer.rider(EMAIL).get("loginLogoutStatus"));
    }

    /** The forgot link opens ForgotPassword; a bad email is refused, a failed or garbled answer closes the loader, a known email gets the server's answer. */
    @Test
    public void forgotPassword() {
        Login login = launch(null, Login.class);
        TextView link = login.findViewById(R.id.forgot);
        assertEquals("Forgot password?", link.getText().toString());
        link.performClick();
        ForgotPassword forgot = (ForgotPassword) next(login);
        EditText email = forgot.findViewById(R.id.email_id);
        email.setText("rider.example.com");
        forgot.findViewById(R.id.reset).performClick();
        assertEquals("Please enter a valid email and password", ShadowToast.getTextOfLatestToast());

        email.setText(EMAIL);
        // Global.DURL is static and shared, so the working base URL is kept here and put back
        // before the last click.
        String service = Global.DURL;
        // Each failing endpoint must end with the loader dismissed and a dialog that starts with
        // Global.serverError.
        for (String url : new String[] {MISSING, NOT_JSON}) {
            Global.DURL = url;
            forgot.findViewById(R.id.reset).performClick();
            // The loader is the screen's private "dialog" field, read by reflection after the
            // click.
            Dialog loader = ReflectionHelpers.getField(forgot, "dialog");
            idleUntil(() -> !loader.isShowing());
            assertFalse(loader.isShowing());
            assertTrue(dialogText().startsWith(Global.serverError));
        }
        Global.DURL = service;
        forgot.findViewById(R.id.reset).performClick();
        // Waits past the server-error dialog left from the loop until the reset answer replaces
        // it.
        idleUntil(() -> dialogText() != null && !dialogText().startsWith(Global.serverError));
        assertEquals("Password reset instructions have been sent to " + EMAIL, dialogText());
        // A successful reset also closes ForgotPassword.
        assertTrue(forgot.isFinishing());
    }
}
