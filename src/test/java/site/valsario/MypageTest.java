/*
 * Tests the profile screens against the stub server. MypageActivity must show the stored profile
 * and link to the support chat and the editor. EditActivity must save changes back to the server,
 * and the dashboard must reload from the editor's result. Further cases cover the editor's
 * handling of a blank name, a refused camera and an unreachable server. The @Before method
 * registers this device as Hanako, so every test starts as a known user with that profile.
 */
package site.valsario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.Period;
import java.util.Base64;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.options.Options;

import site.valsario.activity.DashboardActivity;
import site.valsario.activity.EditActivity;
import site.valsario.activity.MessageActivity;
import site.valsario.activity.MypageActivity;
import site.valsario.activity.PurchasesActivity;

public class MypageTest extends AppTestBase {

    /** A 1x1 PNG. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";

    /**
     * The id the server gave this device, used to read its profile and its support chat back.
     */
    private long me;

    @Before
    public void knownDevice() {
        me = server().register(deviceId(), "Hanako", 2, "1990-01-01", 2, 13);
    }

    @Test
    public void myPageShowsTheServersProfile() {
        server().setWorkAndMessage(me, "Florist", "Hello there");
        DashboardActivity dashboard = start(launch(), DashboardActivity.class);
        // My page is reached the long way: the dashboard's charge button, then the my-page icon in
        // PurchasesActivity's toolbar action view.
        dashboard.findViewById(R.id.layout_charge).performClick();
        PurchasesActivity purchases = start(nextActivity(), PurchasesActivity.class);
        Toolbar toolbar = purchases.findViewById(R.id.toolbar);
        toolbar.getMenu().findItem(R.id.action_me).getActionView().findViewById(R.id.imageView).performClick();
        MypageActivity mypage = start(nextActivity(), MypageActivity.class);

        // Waits for the detail layout and the loaded name together.
        waitFor("my profile", () -> mypage.findViewById(R.id.layout_detail).getVisibility() == View.VISIBLE
                && "Hanako".equals(text(mypage, R.id.text_display_name)));
        // The age is computed from today, so the birthday line matches on any day the test runs.
        int age = Period.between(LocalDate.of(1990, 1, 1), LocalDate.now()).getYears();
        assertEquals("Hanako", text(mypage, R.id.text_display_name));
        assertEquals("ID: " + me, text(mypage, R.id.text_id));
        assertEquals(mypage.getString(R.string.label_female), text(mypage, R.id.text_gender));
        assertEquals(Options.PREFECTURES[12], text(mypage, R.id.text_living));
        assertEquals("B型", text(mypage, R.id.text_blood_type));
        assertEquals("1990-01-01 (" + age + " years old)", text(mypage, R.id.text_birthday));
        assertEquals("Florist", text(mypage, R.id.text_work));
        assertEquals("Hello there", text(mypage, R.id.text_message));

        mypage.findViewById(R.id.text_support).performClick();
        Intent support = nextActivity();
        assertEquals(MessageActivity.class.getName(), support.getComponent().getClassName());
        // The support link carries the support chat's id as a string extra named ChatId.
        assertEquals(String.valueOf(server().chatId(me, server().supportId())), support.getStringExtra("ChatId"));
        mypage.findViewById(R.id.btn_setting).performClick();
        // Settings opens EditActivity for a result, so it is read from the for-result queue, not
        // the plain one.
        assertEquals(EditActivity.class.getName(), shadowOf(mypage).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void editReachesTheServerAndDashboardReloads() throws Exception {
        // The dashboard is built through a controller so it can be paused and resumed when the
        // edit result comes back.
        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class, launch()).setup();
        waitFor("the dashboard", () -> text(dashboard.get(), R.id.text_nickname).equals("Hanako"));
        dashboard.get().findViewById(R.id.btn_edit).performClick();
        Intent editIntent = nextActivity();
        // The editor also gets a controller because returnResult needs one to deliver the picker's
        // result.
        ActivityController<EditActivity> controller = Robolectric.buildActivity(EditActivity.class, editIntent).setup();
        EditActivity edit = controller.get();
        waitFor("the form", () -> edit.findViewById(R.id.edit_content).getVisibility() == View.VISIBLE);
        assertEquals("Hanako", text(edit, R.id.edit_text_display_name));

        ((EditText) edit.findViewById(R.id.edit_text_display_name)).setText("Hana");
        edit.findViewById(R.id.edit_text_pref).performClick();
        waitFor("the prefecture picker", () -> ShadowDialog.getLatestDialog() != null);
        ListView prefectures = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Picking list row 26 shows PREFECTURES[26] in the form; the server later stores 27, one
        // above the row index.
        prefectures.performItemClick(null, 26, 26);
        assertEquals(Options.PREFECTURES[26], text(edit, R.id.edit_text_pref));

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        edit.findViewById(R.id.thumb_image).performClick();
        Intent picker = shadowOf(edit).getNextStartedActivityForResult().intent;
        File png = new File(app.getCacheDir(), "picked.png");
        // The decoded PNG is written under the cache directory and handed back as a file Uri, as a
        // picker would.
        Files.write(png.toPath(), Base64.getDecoder().decode(PNG));
        returnResult(controller, picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

        edit.findViewById(R.id.btn_edited).performClick();
        waitFor("the edit to be saved", edit::isFinishing);
        // The editor finishes with result code 9001, the same code later passed to the dashboard,
        // after which it reloads.
        assertEquals(9001, shadowOf(edit).getResultCode());
        Map<String, Object> profile = server().profile(me);
        assertEquals("Hana", profile.get("display_name"));
        assertEquals(27, profile.get("pref"));
        assertEquals(2, profile.get("blood_type"));
        assertTrue(String.valueOf(profile.get("image")).endsWith(".png"));

        // Feeding the editor's own result Intent back to the dashboard copies the return from
        // startActivityForResult.
        returnResult(dashboard, editIntent, 9001, shadowOf(edit).getResultIntent());
        waitFor("the dashboard to reload", () -> text(dashboard.get(), R.id.text_nickname).equals("Hana"));
        assertEquals(Options.PREFECTURES[26], text(dashboard.get(), R.id.text_location));
    }

    @Test
    public void emptyNameIsRefused() {
        EditActivity edit = openEdit();

        ((EditText) edit.findViewById(R.id.edit_text_display_name)).setText("   ");
        edit.findViewById(R.id.btn_edited).performClick();
        TextInputLayout name = edit.findViewById(R.id.input_layout_display_name);
        assertEquals(edit.getString(R.string.label_error_display_name), String.valueOf(name.getError()));
        assertFalse(edit.isFinishing());
        assertTrue(edit.findViewById(R.id.btn_edited).isEnabled());
        assertEquals("Hanako", server().profile(me).get("display_name"));
    }

    @Test
    public void offlineMyPageStopsItsProgressAndItsSupportLinkWaits() {
        // With offline() in force from the start, the progress bar must end hidden and a tap on
        // the support link must start no activity.
        offline();
        MypageActivity mypage = start(new Intent(app, MypageActivity.class), MypageActivity.class);
        assertEquals(View.GONE, mypage.findViewById(R.id.progress_bar).getVisibility());
        mypage.findViewById(R.id.text_support).performClick();
        assertNull(nextActivity());
    }

    @Test
    public void aRefusedCameraIsAskedForAgainAndThePickerStillOpens() {
        EditActivity edit = openEdit();
        // Storage is granted but the camera is not, so every tap on the thumbnail asks for CAMERA.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowActivity.PermissionsRequest previous = null;
        for (int tap = 0; tap < 2; tap++) {
            edit.findViewById(R.id.thumb_image).performClick();
            ShadowActivity.PermissionsRequest request = shadowOf(edit).getLastRequestedPermission();
            // assertNotSame proves the second tap made a new request rather than leaving the first
            // one as the last.
            assertNotSame("the camera asked for on tap " + tap, previous, request);
            assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
            edit.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[] { PackageManager.PERMISSION_DENIED });
            // Even after the denial the chooser still opens.
            assertEquals(Intent.ACTION_CHOOSER, shadowOf(edit).getNextStartedActivityForResult().intent.getAction());
            previous = request;
        }
    }

    @Test
    public void aSaveThatCannotReachTheServerCanBeTriedAgain() {
        EditActivity edit = openEdit();
        // Saving with stub.unreachable set must end in label_error_api_failure2 with the save
        // button enabled again and back still leaving the screen.
        System.setProperty("stub.unreachable", "true");
        edit.findViewById(R.id.btn_edited).performClick();
        waitFor("the failure toast", () -> app.getString(R.string.label_error_api_failure2).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(edit.findViewById(R.id.btn_edited).isEnabled());
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue("back leaves the screen again", edit.isFinishing());
    }

    /** From the app's start: Dashboard's Edit button, once the form shows the profile. */
    private EditActivity openEdit() {
        DashboardActivity dashboard = start(launch(), DashboardActivity.class);
        dashboard.findViewById(R.id.btn_edit).performClick();
        EditActivity edit = start(nextActivity(), EditActivity.class);
        waitFor("the form", () -> edit.findViewById(R.id.edit_content).getVisibility() == View.VISIBLE);
        return edit;
    }

    /** Hands a result back to the activity that asked for it, as the system does on return. */
    private static void returnResult(ActivityController<? extends Activity> caller, Intent request, int code, Intent data) {
        // Pausing before the result and resuming after follows the order Android uses when an
        // activity returns with a result.
        caller.pause();
        shadowOf(caller.get()).receiveResult(request, code, data);
        caller.resume();
    }

    /**
     * Takes the next started activity off the app's queue; it is null when none was started, which
     * the offline test relies on.
     */
    private Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Reads the view's current text as a String; the cast fails if the id is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
