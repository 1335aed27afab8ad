/*
 * Drives HomeActivity after a saved login and checks the drawer header and its entries against the
 * stub server's rider. It also checks the back key and the logout path, which goes through a
 * confirm dialog to the Login screen and clears the server and local login state.
 */
package android.deliveryboy.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.deliveryboy.com.activity.HomeActivity;
import android.deliveryboy.com.activity.Login;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The home screen's drawer, back, and logging out from it. */
public class HomeTest extends AppTestBase {

    /** The drawer header shows the rider's name, phone and picture over six entries; back exits. */
    @Test
    public void home() {
        savedLogin(EMAIL, PASSWORD);
        HomeActivity home = launch(null, HomeActivity.class);
        assertEquals("Sam Rider", ((TextView) home.findViewById(R.id.title)).getText().toString());
        assertEquals("( 07700900123 )", ((TextView) home.findViewById(R.id.mobile)).getText().toString());
        ListView drawer = home.findViewById(R.id.drawer_list);
        List<Object> entries = new ArrayList<>();
        // Each adapter item is a map whose "text" value is the entry's label, so collecting them
        // checks both the order and the count of entries.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            entries.add(((Map<?, ?>) drawer.getAdapter().getItem(i)).get("text"));
        }
        assertEquals(List.of("Home", "Current deliveries", "Delivery history", "Contact admin", "Profile", "Logout"), entries);
        // The picture is checked only after its progress bar is gone, since it is set once the
        // load ends.
        idleUntil(() -> home.findViewById(R.id.img_pb).getVisibility() == View.GONE);
        assertTrue(((ImageView) home.findViewById(R.id.profile_pic)).getDrawable() != null);

        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /** Logout asks first, then the server marks the rider logged out, the saved login is cleared and Login opens. */
    @Test
    public void logOut() {
        savedLogin(EMAIL, PASSWORD);
        HomeActivity home = launch(null, HomeActivity.class);
        // Opening Home already marks the rider logged in, so the "0" at the end shows that the
        // logout itself changed it.
        assertEquals("1", StubServer.rider(EMAIL).get("loginLogoutStatus"));
        ListView drawer = home.findViewById(R.id.drawer_list);
        // Position 5 is Logout in the order checked by home(). The row view comes from the
        // adapter, so the click carries a real item view.
        drawer.performItemClick(drawer.getAdapter().getView(5, null, drawer), 5, 5);
        assertEquals("Are you sure you want to log out?", LoginTest.dialogText());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(home::isFinishing);
        assertEquals(Login.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // An empty preferences file means the saved email and the saved password are both gone,
        // not just blanked.
        assertTrue(app.getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE).getAll().isEmpty());
        assertEquals("0", StubServer.rider(EMAIL).get("loginLogoutStatus"));
    }
}
