/*
 * Tests sign-up and how server errors move the user between screens, driving the app under
 * Robolectric. openSignUp walks from launch through Top's agreement and 18+ question, keeps the
 * SignUp controller in a field so tests can recreate or destroy the form, and pickBirthday, pick
 * and fillTheRest fill the form through its own dialogs. Server replies are switched by system
 * properties: forbidden for a given user id, maintenance, and unreachable. After each test
 * resetServer clears the forbidden and maintenance switches. Results are read from started
 * activities, field errors, toasts, the server() helper and stored preferences.
 */
package site.valsario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import java.util.Arrays;
import java.util.Calendar;

import net.grandcentrix.tray.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import site.valsario.activity.ChatsActivity;
import site.valsario.activity.ForbiddenActivity;
import site.valsario.activity.HomeActivity;
import site.valsario.activity.LikesActivity;
import site.valsario.activity.MaintenanceActivity;
import site.valsario.activity.SignUpActivity;
import site.valsario.activity.TopActivity;

public class SignUpTest extends AppTestBase {

    /**
     * Controller of the most recently opened form; replaced on every openSignUp.
     */
    private ActivityController<SignUpActivity> signUp;

    @After
    public void resetServer() {
        System.clearProperty("stub.forbiddenUser");
        System.clearProperty("stub.maintenance");
    }

    @Test
    public void completeFormCreatesTheUserAndHomeUsesItsToken() {
        SignUpActivity form = openSignUp();
        text(form, R.id.edit_text_display_name).setText("Hanako");

        DatePickerDialog date = pickBirthday(form);
        // The picker's latest allowed date must be no later than 18 years before now.
        Calendar adult = Calendar.getInstance();
        adult.add(Calendar.YEAR, -18);
        assertTrue(date.getDatePicker().getMaxDate() <= adult.getTimeInMillis());
        // The field shows the date without zero padding, while the server stores "1995-05-20".
        assertEquals("1995/5/20", text(form, R.id.edit_text_birthday).getText().toString());

        // Item 1 of the gender list, item 3 of the blood type list and item 12 of the prefecture
        // list give these labels.
        assertEquals(app.getString(R.string.label_female), pick(form, R.id.edit_text_gender, 1));
        assertEquals(app.getString(R.string.label_type_ab), pick(form, R.id.edit_text_blood_type, 3));
        assertEquals(app.getString(R.string.label_pref_tokyo), pick(form, R.id.edit_text_pref, 12));
        text(form, R.id.edit_text_work).setText("Nurse");
        text(form, R.id.edit_text_message).setText("Hello");

        form.findViewById(R.id.btn_registering).performClick();
        // HomeActivity is only started once the create-user call has answered.
        Intent next = nextStarted("v1/users to create the user");

        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(server().userId(deviceId()));
        AppPreferences prefs = new AppPreferences(app);
        String token = prefs.getString("AccessToken", null);
        assertNotNull(token);
        // The expiry is kept in seconds, so it is compared with the current time in seconds.
        assertTrue(prefs.getLong("AccessTokenExpirationed", 0) > System.currentTimeMillis() / 1000);

        RecyclerView users = start(next, HomeActivity.class).findViewById(R.id.recycler);
        waitFor("Home to list users", () -> users.getAdapter().getItemCount() > 0);
        // The stored token is still the same after Home's call has listed users.
        assertEquals("Home's call used the stored token", token, prefs.getString("AccessToken", null));
    }

    @Test
    public void missingFieldsShowEachErrorAndReenableTheButton() {
        SignUpActivity form = openSignUp();
        View register = form.findViewById(R.id.btn_registering);
        register.performClick();
        // Lets the click's posted work run before reading the field errors.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.label_error_display_name), error(form, R.id.input_layout_display_name));
        assertEquals(app.getString(R.string.label_error_birthday), error(form, R.id.input_layout_birthday));
        assertEquals(app.getString(R.string.label_error_gender), error(form, R.id.input_layout_gender));
        assertEquals(app.getString(R.string.label_error_pref), error(form, R.id.input_layout_pref));
        assertTrue(shows(form.getWindow().getDecorView(), app.getString(R.string.label_validation_error)));
        // A failed validation leaves the button usable, starts no screen and creates no user.
        assertTrue(register.isEnabled());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(server().userId(deviceId()));
    }

    @Test
    public void aPickedBirthdayOutlivesARotation() {
        pickBirthday(openSignUp());
        // Recreating the activity, as on a rotation, must keep the picked birthday in its field.
        signUp.recreate();
        SignUpActivity form = signUp.get();
        assertEquals("1995/5/20", text(form, R.id.edit_text_birthday).getText().toString());
        fillTheRest(form);
        form.findViewById(R.id.btn_registering).performClick();
        nextStarted("v1/users to create the user");
        assertEquals("1995-05-20", server().profile(server().userId(deviceId())).get("birthday"));
    }

    @Test
    public void aNewFormForgetsTheEarlierFormsPicks() {
        SignUpActivity first = openSignUp();
        pick(first, R.id.edit_text_gender, 1);
        pick(first, R.id.edit_text_pref, 12);
        // The first form is fully destroyed before a second one opens.
        signUp.pause().stop().destroy();

        SignUpActivity form = openSignUp();
        text(form, R.id.edit_text_display_name).setText("Hanako");
        pickBirthday(form);
        form.findViewById(R.id.btn_registering).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The gender and prefecture picked on the first form are not carried over, so both errors
        // show.
        assertEquals(app.getString(R.string.label_error_gender), error(form, R.id.input_layout_gender));
        assertEquals(app.getString(R.string.label_error_pref), error(form, R.id.input_layout_pref));
        assertNull(server().userId(deviceId()));
    }

    @Test
    public void aSignUpThatCannotReachTheServerCanBeTriedAgain() {
        SignUpActivity form = openSignUp();
        pickBirthday(form);
        fillTheRest(form);
        // Set only after the form is filled, so the register call is what cannot reach the server.
        System.setProperty("stub.unreachable", "true");
        form.findViewById(R.id.btn_registering).performClick();
        waitFor("the failure toast", () -> app.getString(R.string.label_error_api_failure2).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the button is enabled again, so the user can retry.
        assertTrue(form.findViewById(R.id.btn_registering).isEnabled());
    }

    @Test
    public void forbiddenUserIsHeldOnTheForbiddenScreen() {
        long me = server().register(deviceId(), "Banned", 1, "1990/01/01", 0, 13);
        // The stub answers 403 for this user id.
        System.setProperty("stub.forbiddenUser", String.valueOf(me));
        start(new Intent(app, HomeActivity.class), HomeActivity.class);

        Intent next = nextStarted("the 403 to leave Home");
        assertEquals(ForbiddenActivity.class.getName(), next.getComponent().getClassName());
        assertBackKeyIsHeld(start(next, ForbiddenActivity.class));
    }

    @Test
    public void aForbiddenReplyAfterAScreenIsGoneOnlyOpensTheForbiddenScreen() {
        long me = server().register(deviceId(), "Banned", 1, "1990/01/01", 0, 13);
        System.setProperty("stub.forbiddenUser", String.valueOf(me));
        // Each screen is destroyed right after setup, so its 403 answer arrives after it is gone;
        // it must still open ForbiddenActivity and show no toast.
        for (Class<? extends Activity> screen : Arrays.asList(HomeActivity.class, LikesActivity.class, ChatsActivity.class)) {
            Robolectric.buildActivity(screen, new Intent(app, screen)).setup().pause().stop().destroy();
            Intent next = nextStarted("the 403 for the closed " + screen.getSimpleName());
            assertEquals(ForbiddenActivity.class.getName(), next.getComponent().getClassName());
            assertNull(ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void maintenanceIsHeldOnTheMaintenanceScreen() {
        server().register(deviceId(), "Known", 2, "1990/01/01", 0, 13);
        // Home first loads normally; maintenance is switched on only for the second Home.
        RecyclerView users = start(new Intent(app, HomeActivity.class), HomeActivity.class).findViewById(R.id.recycler);
        waitFor("Home to list users", () -> users.getAdapter().getItemCount() > 0);
        System.setProperty("stub.maintenance", "true");
        start(new Intent(app, HomeActivity.class), HomeActivity.class);

        Intent next = nextStarted("the 503 to leave Home");
        assertEquals(MaintenanceActivity.class.getName(), next.getComponent().getClassName());
        assertBackKeyIsHeld(start(next, MaintenanceActivity.class));
    }

    /** From the app's start on a new device: Top, agreement ticked, 18+ answered Yes. */
    private SignUpActivity openSignUp() {
        TopActivity top = start(launch(), TopActivity.class);
        top.findViewById(R.id.check_agreement).performClick();
        top.findViewById(R.id.btn_register).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        signUp = Robolectric.buildActivity(SignUpActivity.class, nextStarted("Top to open SignUp")).setup();
        return signUp.get();
    }

    /** Picks 1995-05-20 in the birthday picker and answers the picker. */
    private static DatePickerDialog pickBirthday(SignUpActivity form) {
        form.findViewById(R.id.edit_text_birthday).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 4 is May.
        date.getDatePicker().updateDate(1995, 4, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return date;
    }

    /** The required fields other than the birthday: name, gender and prefecture. */
    private static void fillTheRest(SignUpActivity form) {
        text(form, R.id.edit_text_display_name).setText("Hanako");
        pick(form, R.id.edit_text_gender, 1);
        pick(form, R.id.edit_text_pref, 12);
    }

    /** Opens a field's picker, picks an item, and answers the text the field then shows. */
    private static String pick(SignUpActivity form, int field, int item) {
        form.findViewById(field).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // Clicks the item with its own adapter view, using the item index as both position and id.
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        shadowOf(Looper.getMainLooper()).idle();
        // Picking an item must close the picker.
        assertFalse(dialog.isShowing());
        return text(form, field).getText().toString();
    }

    private Intent nextStarted(String what) {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so it is kept in the array for the
        // caller.
        waitFor(what, () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    private static void assertBackKeyIsHeld(Activity screen) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        // A screen still not finishing after a full back press means back is held there.
        assertFalse(screen.isFinishing());
    }

    private static EditText text(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static String error(Activity activity, int id) {
        CharSequence error = ((TextInputLayout) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }
}
