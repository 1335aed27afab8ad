/*
 * Exercises helpers directly, outside the app's screens: the multi-select spinner, the debounced
 * click, the Volley error texts, drawable encoding and the scheduled job. The spinner tests share
 * the spinner and open helpers and read the callback's result from reported. The other tests each
 * build what they need from the application context.
 */
package android.deliveryboy.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.deliveryboy.com.fcm.MyJobService;
import android.deliveryboy.com.utils.ApiCallback;
import android.deliveryboy.com.utils.MultipleSelectionSpinner;
import android.deliveryboy.com.utils.ViewExtentionsKt;
import android.deliveryboy.com.utils.networks.volley.CustomError;
import android.deliveryboy.com.utils.networks.volley.VolleyErrorListener;
import android.deliveryboy.com.utils.networks.volley.http.AppHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

/** The controls and helpers the code offers. */
public class ControlsTest extends AppTestBase {

    /**
     * A one-element array, so that the anonymous callback can write to it. It holds the last
     * selection the spinner reported. JUnit makes a new instance for each test, so it starts as
     * null every time.
     */
    private final String[] reported = {null};

    /**
     * Builds the spinner on a fresh activity so that it can show a dialog. The callback's success
     * stores the reported string, and failure is ignored.
     */
    private MultipleSelectionSpinner spinner(List<String> items) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MultipleSelectionSpinner spinner = new MultipleSelectionSpinner(activity);
        spinner.setItems(items, "Payment", "Done", new ApiCallback<String>() {
            @Override
            public void success(String selection) {
                reported[0] = selection;
            }

            @Override
            public void failure(String error) {
            }
        });
        return spinner;
    }

    /**
     * The click only queues the dialog; idle(1) lets it show, so that it becomes the latest
     * dialog.
     */
    private static AlertDialog open(MultipleSelectionSpinner spinner) {
        spinner.performClick();
        idle(1);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** MultipleSelectionSpinner's dialog, summary row and reported selection. */
    @Test
    public void multipleSelectionSpinnerReportsTheChoices() {
        MultipleSelectionSpinner spinner = spinner(Arrays.asList("Cash", "Card", "Online"));
        assertEquals("Payment", spinner.getAdapter().getItem(0));
        AlertDialog dialog = open(spinner);
        ListView choices = dialog.getListView();
        // Ticking rows 0 and 2 updates the summary row at once, before the dialog's positive
        // button is pressed.
        choices.performItemClick(null, 0, 0);
        choices.performItemClick(null, 2, 2);
        assertEquals("Cash, Online", spinner.getAdapter().getItem(0));
        // The adapter always holds one row: the joined summary, or a prompt when nothing is
        // chosen.
        assertEquals(1, spinner.getAdapter().getCount());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1);
        // The callback receives the list's toString, so indices 0 and 2 report "[Cash, Online]".
        assertEquals("[Cash, Online]", reported[0]);
        assertEquals(Arrays.asList(0, 2), spinner.getSelectedIndicies());
    }

    /** MultipleSelectionSpinner refuses indices out of range; an empty selection shows the prompt. */
    @Test
    public void multipleSelectionSpinnerBounds() {
        MultipleSelectionSpinner spinner = spinner(Arrays.asList("Cash", "Card"));
        // With two items only 0 and 1 are valid, so 2 and -1 are refused.
        assertThrows(IllegalArgumentException.class, () -> spinner.setSelection(2));
        assertThrows(IllegalArgumentException.class, () -> spinner.setSelection(-1));
        spinner.setSelection(1);
        assertEquals("Card", spinner.getAdapter().getItem(0));
        AlertDialog dialog = open(spinner);
        // onClick applies the same bound as setSelection, so index 2 is refused there too.
        assertThrows(IllegalArgumentException.class, () -> spinner.onClick(dialog, 2, true));
        spinner.onClick(dialog, 1, false);
        // Unticking the only chosen item leaves nothing selected. The row then shows "Tap to
        // select" rather than the "Payment" prompt passed to setItems, and the selection string is
        // empty.
        assertEquals("Tap to select", spinner.getAdapter().getItem(0));
        assertEquals("", spinner.getSelectedItemsAsString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1);
        assertEquals("[]", reported[0]);
    }

    /** ClickWithDebounce drops a tap within the debounce time after an accepted one. */
    @Test
    public void clickWithDebounceDropsQuickRepeats() {
        // Moves the clock 10 s ahead first, so that the first tap comes well after time zero.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        View view = new View(app);
        int[] clicks = {0};
        // The listener is a Kotlin function type, so from Java it must return Unit.INSTANCE.
        ViewExtentionsKt.clickWithDebounce(view, 1000L, v -> {
            clicks[0]++;
            return Unit.INSTANCE;
        });
        view.performClick();
        ShadowSystemClock.advanceBy(Duration.ofMillis(999));
        // Taps fall at 10000, 10999 and 11000 ms. The second tap is only 999 ms after the first
        // and is dropped. The third tap is exactly 1000 ms after the first and counts, so the
        // window excludes its own end.
        view.performClick();
        assertEquals(1, clicks[0]);
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        view.performClick();
        assertEquals(2, clicks[0]);
    }

    /** VolleyErrorListener gives each kind of error its message. */
    @Test
    public void volleyErrorListenerNamesEachError() {
        // A one-element array, so the anonymous listener can write to it. Each onErrorResponse
        // call overwrites it with that error's text.
        String[] message = {null};
        VolleyErrorListener listener = new VolleyErrorListener(app) {
            @Override
            public void handleVolleyError(VolleyError error, String text) {
                message[0] = text;
            }
        };
        // Errors and expected texts pair up by index. In Volley, NoConnectionError is a subclass
        // of NetworkError, so this pair checks that the narrower type gets its own text.
        // CustomError's text is its own message, and a plain VolleyError gets the generic text.
        VolleyError[] errors = {new TimeoutError(), new NoConnectionError(), new AuthFailureError(), new ServerError(),
            new NetworkError(), new ParseError(), new CustomError("Card declined"), new VolleyError()};
        String[] expected = {"The server took too long to answer", "No internet connection", "Authentication failed",
            "Server error", "Network error", "The server answer could not be read", "Card declined", "The request failed"};
        String[] got = new String[errors.length];
        for (int i = 0; i < errors.length; i++) {
            listener.onErrorResponse(errors[i]);
            got[i] = message[0];
        }
        assertArrayEquals(expected, got);
    }

    /** AppHelper turns a drawable into PNG bytes by id and JPEG bytes as a drawable. */
    @Test
    public void appHelperEncodesDrawables() {
        Bitmap image = BitmapFactory.decodeResource(app.getResources(), R.drawable.image);
        byte[] png = AppHelper.INSTANCE.getFileDataFromDrawable(app, R.drawable.image);
        // A PNG file starts with byte 0x89 and then the ASCII letters PNG, so bytes 1 to 3 spell
        // "PNG".
        assertEquals("PNG", new String(png, 1, 3));
        // Decoding the bytes back and comparing the width shows that the image was encoded whole,
        // not scaled.
        assertEquals(image.getWidth(), BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
        byte[] jpeg = AppHelper.INSTANCE.getFileDataFromDrawable(app, ContextCompat.getDrawable(app, R.drawable.image));
        // A JPEG file starts with the marker bytes 0xFF 0xD8.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }

    /** The job the dispatcher schedules starts MyJobService, declared in the manifest, which ends at once. */
    @Test
    public void dispatcherRunsMyJobService() {
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(app));
        // The job is built with only its service class and tag, using the dispatcher's defaults.
        dispatcher.schedule(dispatcher.newJobBuilder().setService(MyJobService.class).setTag("my-job-tag").build());
        Intent started = shadowOf(app).getNextStartedService();
        // resolveService finds the service only if the manifest declares it.
        assertNotNull(app.getPackageManager().resolveService(started, 0));
        // Runs the service through create and one start command, as the system would.
        MyJobService service = Robolectric.buildService(MyJobService.class, started).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
