/*
 * Drives the rider's profile screen end to end through HomeActivity's drawer, against StubServer's
 * rider record and profile-field definitions. Tests edit those definitions before the screen opens
 * and read the stored values back after a save. Each test calls open() first; it fills home and
 * form, which every helper then reads. Values are changed with set(), the spinners and the radio
 * buttons, then saved through the toolbar item, and the test checks either the refusal toast or
 * the server's stored values. Picture tests go through choosePicture, feed a result back to home,
 * and check the stored bytes with assertUploaded.
 */
package android.deliveryboy.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.deliveryboy.com.activity.ChangePassword;
import android.deliveryboy.com.activity.HomeActivity;
import android.deliveryboy.com.fragments.ProfileNew;
import android.deliveryboy.com.utils.Global;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The profile and change password, from the drawer's profile entry. */
public class ProfileTest extends AppTestBase {
    /**
     * The picture's bytes: served as the gallery item's content and written as the camera's file,
     * then compared byte for byte with what the server stored.
     */
    static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    /**
     * Same text as the success msg that Backend.saveProfile returns; saveAndWait waits for it as
     * the latest toast.
     */
    static final String SAVED = "Your profile has been updated";

    /**
     * Set by open(); every helper below reads views through home or form, so open() must run
     * first.
     */
    HomeActivity home;
    /**
     * The fragment's profile_parent view: field views are found inside it, while profile_pic is
     * reached through its root view.
     */
    View form;

    /** The server's fields shown as it says, edits and a gallery picture kept by the server. */
    @Test
    public void profileShowsServerFieldsAndSavesEditsWithGalleryPicture() throws Exception {
        open();
        // "Sam" is the rider's stored firstName, the value later tests check is left unchanged by
        // refused or hidden saves.
        assertEquals("Sam", text(R.id.f_name));
        assertEquals("First name *", ((TextInputLayout) form.findViewById(R.id.f_name_t)).getHint().toString());
        assertTrue(form.findViewById(R.id.f_name).isEnabled());
        // Email is shown but locked by default; other tests set its isEditable to "1" before
        // open() to unlock it.
        assertFalse(form.findViewById(R.id.email_p).isEnabled());
        assertEquals(View.GONE, form.findViewById(R.id.region_ll).getVisibility());
        // The spinners and radio button show the option the server marks selected; Backend.profile
        // sets isSelected "1" on the option whose fieldLabel equals the rider's value.
        assertEquals("Bike", ((Spinner) form.findViewById(R.id.vehicle_type_spinner)).getSelectedItem());
        assertEquals("United Kingdom", ((Spinner) form.findViewById(R.id.cspinner)).getSelectedItem());
        assertTrue(((RadioButton) form.findViewById(R.id.rd1)).isChecked());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The content resolver now returns PNG for the picked uri, as a gallery app's content
        // would be read.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(PNG));
        Intent chooser = choosePicture(1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The picked uri goes back as the chooser's result, the way a gallery answers.
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));

        set(R.id.f_name, "Samuel");
        set(R.id.city, "Bath");
        ((Spinner) form.findViewById(R.id.vehicle_type_spinner)).setSelection(2);
        ((RadioButton) form.findViewById(R.id.rd2)).setChecked(true);
        // One save sends both the text edits and the picture.
        saveAndWait();
        Map<String, Object> rider = StubServer.rider(EMAIL);
        assertEquals("Samuel", rider.get("firstName"));
        assertEquals("Bath", rider.get("city"));
        // Spinner position 2 is expected to be stored as "v2"; Backend.FIELD_KEY maps the vehicles
        // field to the rider key vehicleTypeId.
        assertEquals("v2", rider.get("vehicleTypeId"));
        // Backend.saveProfile matches the sent gender text against each option's fieldValue,
        // ignoring case, and stores that option's fieldLabel, here "female".
        assertEquals("female", rider.get("gender"));
        // Email keeps its stored value because its field stays locked.
        assertEquals("rider@example.com", rider.get("email"));
        assertUploaded(rider);
    }

    /** A camera picture, written where the capture intent says, is sent on save. */
    @Test
    public void cameraPictureIsUploadedOnSave() throws Exception {
        open();
        // Item 0 is the camera, which starts a capture directly rather than a chooser.
        Intent capture = choosePicture(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output uri belongs to the app's own file provider, so the test must map it back to a
        // file itself.
        assertEquals("android.deliveryboy.com.provider", output.getAuthority());
        // The test plays the camera: it strips the provider's "/external_files/" prefix and writes
        // PNG at the rest of the path under getExternalFilesDir(null); for example
        // "/external_files/a.jpg" becomes a.jpg there.
        Files.write(new File(app.getExternalFilesDir(null), output.getPath().replaceFirst("^/external_files/", "")).toPath(), PNG);
        // A capture result carries no data, so the app must read the file it named in
        // EXTRA_OUTPUT.
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);
        saveAndWait();
        assertUploaded(StubServer.rider(EMAIL));
    }

    /** Save refuses the first empty or invalid field, in ProfileNew's order, and sends nothing until all pass. */
    @Test
    public void saveRefusesFieldsInOrder() {
        // Definitions are changed before open() because the screen builds its fields from the
        // server's answer: email is unlocked so it gets checked, and city and country become
        // mandatory so their emptiness is refused.
        field("email").put("isEditable", "1");
        field("city").put("isMandatory", "1");
        field("country").put("isMandatory", "1");
        open();
        // Every text field is emptied and both spinners are set to position 0, which counts as no
        // choice, so each check can fail in turn.
        for (int id : new int[] {R.id.f_name, R.id.l_name, R.id.email_p, R.id.mobile_p, R.id.reg_num, R.id.city}) {
            set(id, "");
        }
        ((Spinner) form.findViewById(R.id.vehicle_type_spinner)).setSelection(0);
        ((Spinner) form.findViewById(R.id.cspinner)).setSelection(0);
        // Each refused() saves again and the toast names only the first failing field, so fields
        // are filled one at a time in check order.
        refused("First name is required");
        set(R.id.f_name, "Samuel");
        refused("Last name is required");
        set(R.id.l_name, "Rider");
        // An empty email gets the same message as a malformed one.
        refused("Please enter a valid email and password");
        set(R.id.email_p, "rider.example.com");
        // "rider.example.com" has no "@" and "rider@example" has no dot after it; both are refused
        // alike.
        refused("Please enter a valid email and password");
        set(R.id.email_p, "rider@example");
        refused("Please enter a valid email and password");
        set(R.id.email_p, EMAIL);
        refused("Phone number is required");
        set(R.id.mobile_p, "0770");
        // "0770" is refused as not a valid number, while the 11-digit "07700900123" passes.
        refused("Please enter a valid phone number");
        set(R.id.mobile_p, "07700900123");
        refused("Please select a vehicle type");
        ((Spinner) form.findViewById(R.id.vehicle_type_spinner)).setSelection(1);
        refused("Registration number is required");
        set(R.id.reg_num, "LD12 ABC");
        refused("City is required");
        set(R.id.city, "London");
        refused("Country is required");
        // After a wait, firstName is still "Sam", showing that none of the refused saves reached
        // the server.
        idle(10);
        assertEquals("Sam", StubServer.rider(EMAIL).get("firstName"));
        ((Spinner) form.findViewById(R.id.cspinner)).setSelection(2);
        saveAndWait();
        assertEquals("Samuel", StubServer.rider(EMAIL).get("firstName"));
        // Country position 2 is stored as "2".
        assertEquals("2", StubServer.rider(EMAIL).get("country"));
    }

    /** Hidden fields are neither checked nor sent, optional ones unstarred, non-editable ones locked. */
    @Test
    public void hiddenAndLockedFieldsFollowTheServer() {
        // All definitions change before open(): firstName and email are inactive, lastName is
        // optional, and the picture and password are locked.
        field("firstName").put("isActive", "0");
        field("email").put("isActive", "0");
        field("lastName").put("isMandatory", "0");
        field("profileImage").put("isEditable", "0");
        field("password").put("isEditable", "0");
        // Storage is granted so that a tap on the picture that does nothing can only come from the
        // lock.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        open();
        // Inactive fields are hidden: the first name's whole row, and email's edit button, while
        // mobile's stays visible for comparison.
        assertEquals(View.GONE, form.findViewById(R.id.f_name_ll).getVisibility());
        // An optional field's hint lacks the " *" that mandatory ones carry, as in "First name *".
        assertEquals("Last name", ((TextInputLayout) form.findViewById(R.id.l_name_t)).getHint().toString());
        assertFalse(form.findViewById(R.id.email_p).isEnabled());
        assertEquals(View.GONE, form.findViewById(R.id.e_edit).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.m_edit).getVisibility());
        // A locked picture opens no dialog: the latest dialog is still the one from before the
        // tap.
        Dialog before = ShadowDialog.getLatestDialog();
        form.getRootView().findViewById(R.id.profile_pic).performClick();
        assertSame(before, ShadowDialog.getLatestDialog());
        form.findViewById(R.id.password).performClick();
        // A locked password row starts no screen.
        assertNull(shadowOf(home).getNextStartedActivity());
        set(R.id.f_name, "");
        set(R.id.l_name, "");
        // Both names are emptied, yet the save succeeds: the hidden first name is neither checked
        // nor sent.
        saveAndWait();
        // The server keeps "Sam", because Backend.saveProfile changes only the keys present in the
        // sent data.
        assertEquals("Sam", StubServer.rider(EMAIL).get("firstName"));
        // The optional last name is saved as "".
        assertEquals("", StubServer.rider(EMAIL).get("lastName"));
    }

    /** An optional email may be left empty; a save that fails closes the loader and says so; leaving before the fields arrive is harmless. */
    @Test
    public void optionalEmailFailedSaveAndEarlyLeave() {
        field("email").put("isEditable", "1");
        field("email").put("isMandatory", "0");
        open();
        set(R.id.email_p, "");
        // An optional email left empty does not stop the save.
        saveAndWait();
        assertEquals("Sam", StubServer.rider("").get("firstName"));

        // Kept so that its loader and view can be checked after the screen changes.
        ProfileNew profile = (ProfileNew) home.getSupportFragmentManager().findFragmentByTag("ProfileNew");
        String service = Global.DURL;
        // Pointing Global.DURL at MISSING makes the next save fail; the old value is held in
        // service to restore.
        Global.DURL = MISSING;
        save();
        // Waits until the failed save closes the loader dialog.
        idleUntil(() -> !profile.getDialog().isShowing());
        assertFalse(profile.getDialog().isShowing());
        assertTrue(LoginTest.dialogText().startsWith(Global.serverError));

        // Restored before the drawer clicks so that later requests reach the server again.
        Global.DURL = service;
        ListView drawer = home.findViewById(R.id.drawer_list);
        // Row 0, then profile row 4, then row 0 straight away: the new profile screen is left
        // before its fields can arrive, and idle(20) lets any late answer come in.
        drawer.performItemClick(null, 0, 0);
        drawer.performItemClick(null, 4, 4);
        drawer.performItemClick(null, 0, 0);
        idle(20);
        // The first profile fragment no longer has a view after the screen has been left.
        assertNull(profile.getView());
    }

    /** Change password from the profile's password row; the server's answers shown; the new password logs in next time. */
    @Test
    public void changePasswordFromProfileRow() {
        open();
        form.findViewById(R.id.password).performClick();
        // The profile's password row must have started ChangePassword.
        ChangePassword screen = (ChangePassword) next(home);
        ((TextView) screen.findViewById(R.id.old_password)).setText("wrong");
        ((TextView) screen.findViewById(R.id.new_password)).setText("newpass1");
        // With a wrong old password, Backend answers "The old password is not correct" and changes
        // nothing.
        screen.findViewById(R.id.submit).performClick();
        // Waits for an alert with exactly that text, since the alert shown as latest may not be
        // the one that carries it.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().equals("The old password is not correct"));
        assertEquals("The old password is not correct", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((TextView) screen.findViewById(R.id.old_password)).setText(PASSWORD);
        screen.findViewById(R.id.submit).performClick();
        // A successful change finishes the screen.
        idleUntil(screen::isFinishing);
        assertEquals("Your password has been changed", ShadowToast.getTextOfLatestToast());
        // The server now holds the new password.
        assertEquals("newpass1", StubServer.rider(EMAIL).get("password"));
        launch(null, HomeActivity.class);
    }

    void open() {
        // A saved login lets the launch reach Home already logged in.
        savedLogin(EMAIL, PASSWORD);
        home = launch(null, HomeActivity.class);
        ListView drawer = home.findViewById(R.id.drawer_list);
        // Row 4 is the profile entry; the click passes the adapter's own row view as the clicked
        // view.
        drawer.performItemClick(drawer.getAdapter().getView(4, null, drawer), 4, 4);
        idle(2);
        // After idle(2) the fragment is found by its tag "ProfileNew".
        form = home.getSupportFragmentManager().findFragmentByTag("ProfileNew").getView().findViewById(R.id.profile_parent);
        // The form becomes visible only once the profile answer has been applied; idle(25) then
        // lets queued work finish before the test reads or edits fields.
        idleUntil(() -> form.getVisibility() == View.VISIBLE);
        idle(25);
    }

    /** Taps the picture, picks the chooser's item (0 camera, 1 gallery) and returns the intent started for its result. */
    Intent choosePicture(int item) {
        // Camera and storage are granted so that the tap goes straight to the chooser dialog.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        form.getRootView().findViewById(R.id.profile_pic).performClick();
        // The latest dialog is the picture chooser, an AppCompat AlertDialog with one list row per
        // choice.
        ListView items = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
        // Peeking returns the request started for a result without taking it off the queue.
        IntentForResult started = shadowOf(home).peekNextStartedActivityForResult();
        return started.intent;
    }

    void refused(String message) {
        // Nothing is idled after the save, so the refusal toast must be shown at once, before any
        // request is sent.
        save();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Runs the toolbar's save item as a tap would.
     */
    void save() {
        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.save, 0);
    }

    void saveAndWait() {
        save();
        // If the latest toast is already SAVED, this returns at once, so a second saveAndWait in
        // one test would not wait for its own save.
        idleUntil(() -> SAVED.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(SAVED, ShadowToast.getTextOfLatestToast());
    }

    @SuppressWarnings("unchecked")
    void assertUploaded(Map<String, Object> rider) {
        // Backend names an upload "rider" + deliveryBoyId + "_" + (number of uploads + 1) +
        // ".png", so the prefix checks that rider 101 uploaded it.
        String pic = rider.get("profilePic").toString();
        assertTrue(pic, pic.startsWith("https://localhost/uploads/rider101_"));
        Map<String, Object> uploads = (Map<String, Object>) StubServer.state().get("uploads");
        assertArrayEquals(PNG, (byte[]) uploads.get(pic.substring(pic.lastIndexOf('/') + 1)));
    }

    String text(int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    void set(int id, String value) {
        ((TextView) form.findViewById(id)).setText(value);
    }

    /**
     * Returns the live definition map from StubServer.state(), so a put() on it changes what
     * Backend.profile and saveProfile read; an unknown name fails the test with that name.
     */
    @SuppressWarnings("unchecked")
    static Map<String, Object> field(String name) {
        for (Map<String, Object> f : (List<Map<String, Object>>) StubServer.state().get("profileFields")) {
            if (name.equals(f.get("addField"))) {
                return f;
            }
        }
        throw new AssertionError(name);
    }
}
