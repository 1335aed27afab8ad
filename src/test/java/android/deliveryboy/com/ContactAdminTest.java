/*
 * Drives the contact-admin form from the home drawer. It checks the toast for each missing field,
 * and then checks what the server stores once a complete message is sent.
 */
package android.deliveryboy.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.deliveryboy.com.activity.HomeActivity;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Contact admin. */
public class ContactAdminTest extends AppTestBase {

    /** Subject and comment are required; the message sent is kept by the server. */
    @Test
    public void messageNeedsSubjectAndCommentAndReachesTheAdmin() {
        savedLogin(EMAIL, PASSWORD);
        HomeActivity home = launch(null, HomeActivity.class);
        ListView drawer = home.findViewById(R.id.drawer_list);
        // Drawer position 3 opens the contact-admin form.
        drawer.performItemClick(null, 3, 3);
        idle(2);
        // This list is taken before any submit. The later size checks read this same list, so they
        // rely on the server adding to it in place.
        List<?> messages = (List<?>) StubServer.state().get("messages");
        home.findViewById(R.id.submit).performClick();
        assertEquals("Please enter a subject", ShadowToast.getTextOfLatestToast());
        ((EditText) home.findViewById(R.id.subject)).setText("Late pickup");
        home.findViewById(R.id.submit).performClick();
        assertEquals("Please enter a comment", ShadowToast.getTextOfLatestToast());
        // Gives any request from the two refused submits time to arrive, so a size of 0 shows that
        // neither submit sent anything.
        idle(2);
        assertEquals(0, messages.size());
        ((EditText) home.findViewById(R.id.comment)).setText("The sender was not there");
        home.findViewById(R.id.submit).performClick();
        // The answer arrives asynchronously, so the test waits for the confirmation dialog rather
        // than for a fixed time.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog sent = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your message has been sent to the admin", shadowOf(sent).getMessage().toString());
        assertEquals(1, messages.size());
        Map<?, ?> message = (Map<?, ?>) messages.get(0);
        assertEquals("Late pickup", message.get("subject"));
        assertEquals("The sender was not there", message.get("comment"));
        assertEquals("9001", message.get("appUserId"));
        // Runs the looper for 30 × 50 ms = 1.5 s more, so that work queued by the reply runs
        // before the test ends.
        idle(30);
    }
}
