package site.valsario;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.options.Options;
import site.valsario.activity.ChatsActivity;
import site.valsario.activity.DashboardActivity;
import site.valsario.activity.EditActivity;
import site.valsario.activity.LikesActivity;
import site.valsario.activity.MessageActivity;
import site.valsario.activity.PurchasesActivity;
import site.valsario.activity.SearchActivity;
import site.valsario.activity.UserActivity;

public class DashboardTest extends AppTestBase {

    private static final int[] RECOMMENDS = {R.id.img_recommend01, R.id.img_recommend02, R.id.img_recommend03,
        R.id.img_recommend04, R.id.img_recommend05};

    /** A 1x1 PNG. */
    private static final byte[] PNG = java.util.Base64.getDecoder().decode(
        "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    private long me;

    /**
     * Registers five users of the other gender, then one of this device's own, each newer than everyone before,
     * then this device (1 a man, 2 a woman) in Tokyo (prefecture 13); follows the app's start to the dashboard.
     * Answers the ids of the five: the newest of the other gender, so the recommendations.
     */
    private Set<String> registerAndLaunch(int gender) {
        Set<String> others = new HashSet<>();
        for (int i = 0; i < 5; i++) {
            // 3 - gender gives the other gender: 1 becomes 2, 2 becomes 1.
            others.add(String.valueOf(server().register("other-" + i + deviceId(), "Other" + i, 3 - gender, "1990-01-01", 1, 13)));
        }
        // A newer user of this device's own gender must not be recommended, so it checks that
        // gender filters the recommendations.
        server().register("same" + deviceId(), "Same", gender, "1990-01-01", 1, 13);
        // This device registers last, so the five above are the newest of the other gender.
        me = server().register(deviceId(), "Taro", gender, "1990-01-01", 1, 13);
        server().setImage(me, PNG);
        // 1200 points shows as "1,200" on the dashboard.
        server().setPoints(me, 1200);
        return others;
    }

    private DashboardActivity openDashboard() {
        Intent next = launch();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        DashboardActivity dashboard = start(next, DashboardActivity.class);
        // The fifth image shows only once all five recommendations are in.
        waitFor("the recommendations", () -> dashboard.findViewById(R.id.img_recommend05).getVisibility() == View.VISIBLE);
        return dashboard;
    }

    private Intent clickAndNext(DashboardActivity dashboard, int id) {
        dashboard.findViewById(id).performClick();
        // Consumes the started intent, so the next click's screen is the next one read.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("a screen started by " + dashboard.getResources().getResourceEntryName(id), next);
        return next;
    }

    /** The users the five recommendation images open. */
    private Set<String> recommended(DashboardActivity dashboard) {
        Set<String> opened = new HashSet<>();
        for (int id : RECOMMENDS) {
            // Each click must start a UserActivity; the set of "UserId" extras must equal the five
            // registered.
            Intent next = clickAndNext(dashboard, id);
            assertEquals(UserActivity.class.getName(), next.getComponent().getClassName());
            opened.add(next.getStringExtra("UserId"));
        }
        return opened;
    }

    @Test
    public void showsMeAndRecommendsFiveWomenToAMan() {
        Set<String> women = registerAndLaunch(1);
        DashboardActivity dashboard = openDashboard();

        assertEquals("Taro", ((TextView) dashboard.findViewById(R.id.text_nickname)).getText().toString());
        // Prefecture 13 is index 12: PREFECTURES is indexed from 0.
        assertEquals(Options.PREFECTURES[12], ((TextView) dashboard.findViewById(R.id.text_location)).getText().toString());
        assertEquals("1,200", ((TextView) dashboard.findViewById(R.id.text_point)).getText().toString());
        ImageView thumb = dashboard.findViewById(R.id.img_thumb);
        // Picasso batches its results for 200 ms of the device clock, which only runs when moved on.
        waitFor("the round thumbnail", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return thumb.getDrawable() != null;
        });
        // The 1x1 source comes back 50 pixels wide, so the app's own resize has run on it.
        assertEquals(50, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());
        assertEquals(women, recommended(dashboard));
    }

    @Test
    public void recommendsMenToAWomanAndTheButtonsOpenTheirScreensAndTheSupportChatWithItsBadge() {
        Set<String> men = registerAndLaunch(2);
        DashboardActivity dashboard = openDashboard();
        assertEquals(men, recommended(dashboard));

        TextView badge = dashboard.findViewById(R.id.text_badge);
        // 2, then 0: a zero count hides the badge.
        for (int unread : new int[]{2, 0}) {
            LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("BADGE_ACTION").putExtra("supportCount", unread));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(unread > 0 ? View.VISIBLE : View.GONE, badge.getVisibility());
        }
        // A hidden badge keeps its last text: "2", not "0".
        assertEquals("2", badge.getText().toString());

        Object[][] buttons = {{R.id.layout_chat, ChatsActivity.class}, {R.id.layout_favorite, LikesActivity.class},
            {R.id.layout_search, SearchActivity.class}, {R.id.layout_charge, PurchasesActivity.class},
            {R.id.btn_edit, EditActivity.class}};
        for (Object[] b : buttons) {
            assertEquals(((Class<?>) b[1]).getName(), clickAndNext(dashboard, (Integer) b[0]).getComponent().getClassName());
        }

        Intent contact = clickAndNext(dashboard, R.id.btn_contact);
        assertEquals(MessageActivity.class.getName(), contact.getComponent().getClassName());
        long support = server().supportId();
        // Contact opens the message screen with the support user only, on this user's existing
        // chat with support.
        assertArrayEquals(new String[]{String.valueOf(support)}, contact.getStringArrayExtra("UserIds"));
        assertEquals(String.valueOf(server().chatId(me, support)), contact.getStringExtra("ChatId"));
    }

    @Test
    public void withoutTheProfileTheProgressStopsAndContactWaits() {
        server().register(deviceId(), "Taro", 1, "1990-01-01", 1, 13);
        // The site goes into maintenance before the screen has its tokens: the token call fails.
        System.setProperty("stub.maintenance", "true");
        try {
            DashboardActivity dashboard = start(new Intent(app, DashboardActivity.class), DashboardActivity.class);
            waitFor("the failure toast", () -> app.getString(R.string.label_error_api_failure1).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(View.GONE, dashboard.findViewById(R.id.progress_bar).getVisibility());
            dashboard.findViewById(R.id.btn_contact).performClick();
            // With no profile loaded, Contact starts nothing.
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            // Cleared in finally, so the offline part and later tests reach the site even when
            // this part fails.
            System.clearProperty("stub.maintenance");
        }

        offline();
        DashboardActivity offline = start(new Intent(app, DashboardActivity.class), DashboardActivity.class);
        // Checked at once, with no waitFor: offline, the network toast shows as the screen starts.
        assertEquals(app.getString(R.string.label_error_network), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, offline.findViewById(R.id.progress_bar).getVisibility());
    }
}
