/*
 * Tests the Top screen seen by a new device and the static pages it links to, each starting from
 * launch through openTop. Tapping terms opens StaticActivity, whose page is picked by the
 * "page_name" extra. Register without the agreement ticked shows a snackbar and no dialog; with it
 * ticked, askAge checks the 18+ question, Yes opens SignUp, and No shows an age error whose close
 * finishes Top.
 */
package site.valsario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import site.valsario.activity.SignUpActivity;
import site.valsario.activity.StaticActivity;
import site.valsario.activity.TopActivity;

public class TopTest extends AppTestBase {

    @Test
    public void termsLinkOpensTheTosPage() {
        TopActivity top = openTop();
        top.findViewById(R.id.label_TOS).performClick();

        // Read straight after the click, with no wait, so StaticActivity must be started by the
        // click itself.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(StaticActivity.class.getName(), next.getComponent().getClassName());
        StaticActivity page = start(next, StaticActivity.class);
        assertEquals(app.getString(R.string.static_title_tos), ((Toolbar) page.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void staticPagesShowTheirTitleAndText() {
        // Each row holds the "page_name" extra, the expected toolbar title and a piece of text the
        // page must contain.
        String[][] pages = {
            { "tos", app.getString(R.string.static_title_tos), "These terms" },
            { "privacy_policy", app.getString(R.string.static_title_privacy_policy), "personal data" },
            { "sct", app.getString(R.string.static_title_sct), "Seller: " + app.getString(R.string.company_name) },
            { "version", app.getString(R.string.static_title_version), "Version 1.0.3" },
        };
        for (String[] p : pages) {
            StaticActivity page = start(new Intent(app, StaticActivity.class).putExtra("page_name", p[0]), StaticActivity.class);
            assertEquals(p[1], ((Toolbar) page.findViewById(R.id.toolbar)).getTitle().toString());
            String text = ((TextView) page.findViewById(R.id.text_static)).getText().toString();
            // On failure the message names the page and shows its full text.
            assertTrue(p[0] + ": " + text, text.contains(p[2]));
        }
    }

    @Test
    public void registerWithoutAgreementShowsTheSnackbar() {
        TopActivity top = openTop();
        top.findViewById(R.id.btn_register).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shows(top.getWindow().getDecorView(), app.getString(R.string.step04_label_agreement_error)));
        // Without the agreement no 18+ question is shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void adultAnsweringYesOpensSignUp() {
        TopActivity top = openTop();
        askAge(top).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void minorAnsweringNoGetsTheAgeErrorWhoseCloseEndsTop() {
        TopActivity top = openTop();
        AlertDialog question = askAge(top);
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        // Both the question and this error take 18 as their age argument.
        assertEquals(top.getString(R.string.step04_label_age_authentication_error, 18), shadowOf(error).getMessage().toString());
        // Top stays open while the error is shown and only finishes when the error is closed; no
        // other screen is started.
        assertFalse(top.isFinishing());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private TopActivity openTop() {
        Intent next = launch();
        // On a device with no registered user, launch leads to TopActivity.
        assertEquals(TopActivity.class.getName(), next.getComponent().getClassName());
        return start(next, TopActivity.class);
    }

    /** Ticks the agreement box and presses register: answers the 18+ question. */
    private AlertDialog askAge(TopActivity top) {
        top.findViewById(R.id.check_agreement).performClick();
        top.findViewById(R.id.btn_register).performClick();
        // Read without idling the looper, so the question must be shown by the click itself.
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(top.getString(R.string.step04_label_age_authentication, 18), shadowOf(question).getMessage().toString());
        return question;
    }
}
