/*
 * Drives the profile and likes screens under Robolectric, seeding users, likes, images and chats
 * through server() and checking both the views and the server's records. Most tests register this
 * device's user first and keep its id in me, which the like and chat calls need, so registration
 * must come before any like involving me is seeded. clickForNext asserts on the intent a click
 * starts without creating that activity; a test that goes further passes the intent to start.
 * Results show up later than the calls that cause them, so tests poll with waitFor and then call
 * settle so that posted UI work has run before rows or toasts are read.
 */
package site.valsario;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import site.valsario.activity.DashboardActivity;
import site.valsario.activity.ImageActivity;
import site.valsario.activity.LikesActivity;
import site.valsario.activity.MessageActivity;
import site.valsario.activity.UserActivity;

/** The user profile (from the dashboard's recommendations) and the likes list (from the dashboard's Likes button). */
public class UserLikesTest extends AppTestBase {

    /** A 1x1 PNG. */
    private static final byte[] PNG = java.util.Base64.getDecoder().decode(
        "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    private long me;

    private static void settle() {
        // Runs the main looper's tasks that fall due within the next 500 ms of its clock, so
        // posted work such as list layout or a toast has run before the next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Registers this device as a man and follows the app's start to the dashboard. */
    private DashboardActivity openDashboard() {
        // Keeps the new user's id in me for the likes and chats the tests seed later.
        me = server().register(deviceId(), "Taro", 1, "1990-01-01", 1, 13);
        DashboardActivity dashboard = start(launch(), DashboardActivity.class);
        // Returns only once the first recommendation image is shown, because the first test clicks
        // that view straight away.
        waitFor("the recommendations", () -> dashboard.findViewById(R.id.img_recommend01).getVisibility() == View.VISIBLE);
        return dashboard;
    }

    private Intent clickForNext(Activity activity, View view, Class<?> expected) {
        view.performClick();
        // getNextStartedActivity removes the intent from Robolectric's record of started
        // activities, so each call sees the next start in order; the activity itself is not
        // created, which is why callers start it from the returned intent.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("a screen started", next);
        // Only the target class is compared; the extras are left for the caller to check.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsDetailsAndLikesOpensItsChatAndImage() {
        DashboardActivity dashboard = openDashboard();
        Intent profile = clickForNext(dashboard, dashboard.findViewById(R.id.img_recommend01), UserActivity.class);
        // The first recommendation is the seeded user seed-1, as the UserId extra, her id as a
        // string, confirms.
        long hana = server().userId("seed-1");
        assertEquals(String.valueOf(hana), profile.getStringExtra("UserId"));
        // Her image and the chat with her are added after the click but before the profile starts,
        // so the profile's load can find both.
        server().setImage(hana, PNG);
        long chat = server().openChat(me, hana);

        UserActivity user = start(profile, UserActivity.class);
        waitFor("the profile", () -> user.findViewById(R.id.layout_detail).getVisibility() == View.VISIBLE);
        assertEquals("Hana", text(user, R.id.text_display_name));
        assertEquals(user.getString(R.string.label_female), text(user, R.id.text_gender));
        assertEquals(user.getColor(R.color.gender_female),
            ((ColorDrawable) user.findViewById(R.id.layout_summary).getBackground()).getColor());
        assertEquals("Designer", text(user, R.id.text_work));
        assertEquals("Coffee and cats.", text(user, R.id.text_message));
        // Only the prefix is checked, so anything shown after the date does not break the test.
        assertTrue(text(user, R.id.text_birthday).startsWith("1995-04-12"));

        user.findViewById(R.id.btn_like).performClick();
        // Waits for both the server's record and the liked button, since neither is in place the
        // moment the click returns.
        waitFor("the like", () -> server().liking(me, hana) && user.findViewById(R.id.btn_liked).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, user.findViewById(R.id.btn_like).getVisibility());

        Intent message = clickForNext(user, user.findViewById(R.id.fab), MessageActivity.class);
        assertArrayEquals(new String[]{String.valueOf(hana)}, message.getStringArrayExtra("UserIds"));
        assertEquals(String.valueOf(chat), message.getStringExtra("ChatId"));
        Intent image = clickForNext(user, user.findViewById(R.id.thumb_image), ImageActivity.class);
        // Only the shape of the URL is pinned: a name of word characters with the png extension
        // under the images path.
        assertTrue(image.getStringExtra("image_path").matches("https://localhost/storage/images/\\w+\\.png"));
    }

    @Test
    public void likesListLikesBackAndOpensTheUserAndTheChat() {
        long hana = server().userId("seed-1");
        long yui = server().userId("seed-2");
        DashboardActivity dashboard = openDashboard();
        server().like(hana, me);
        server().like(yui, me);
        server().like(me, yui);
        LikesActivity likes = start(clickForNext(dashboard, dashboard.findViewById(R.id.layout_favorite), LikesActivity.class),
            LikesActivity.class);
        assertNotNull("the common menu", ((Toolbar) likes.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_chat));
        RecyclerView list = likes.findViewById(R.id.recycler);
        waitFor("the users who like me", () -> list.getAdapter().getItemCount() == 2);
        // Rows are looked up among the laid-out children, so the looper is idled after the count
        // is reached.
        settle();
        View hanaRow = row(list, "Hana");
        View yuiRow = row(list, "Yui");

        // Yui and I like each other: her row offers the chat, which does not exist yet.
        assertEquals(View.GONE, yuiRow.findViewById(R.id.btn_like).getVisibility());
        Intent chat = clickForNext(likes, yuiRow.findViewById(R.id.btn_liker), MessageActivity.class);
        assertArrayEquals(new String[]{String.valueOf(yui)}, chat.getStringArrayExtra("UserIds"));
        assertNull(chat.getStringExtra("ChatId"));
        // Clicking the row itself, outside its buttons, opens Yui's profile.
        Intent profile = clickForNext(likes, yuiRow.findViewById(R.id.item_area), UserActivity.class);
        assertEquals(String.valueOf(yui), profile.getStringExtra("UserId"));

        hanaRow.findViewById(R.id.btn_like).performClick();
        // Liking Hana back removes her row, so the count falls from 2 to 1.
        waitFor("the like back", () -> server().liking(me, hana) && list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void offlineProfileStopsItsProgress() {
        offline();
        UserActivity user = start(new Intent(app, UserActivity.class).putExtra("UserId", "1"), UserActivity.class);
        // The check runs right after start, so the failed offline load must already have hidden
        // the progress bar.
        assertEquals(View.GONE, user.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void aTabChangedWhileAPageLoadsListsOnlyTheNewTab() {
        me = server().register(deviceId(), "Taro", 1, "1990-01-01", 1, 13);
        server().like(server().userId("seed-1"), me);
        server().like(me, server().userId("seed-2"));
        // Started with no tokens yet, so the first tab's page is still on its way when the tab changes.
        LikesActivity likes = start(new Intent(app, LikesActivity.class), LikesActivity.class);
        ((RadioButton) likes.findViewById(R.id.btn_like)).performClick();
        RecyclerView list = likes.findViewById(R.id.recycler);
        waitFor("the users I like", () -> list.getAdapter().getItemCount() > 0);
        // Waits two seconds of wall-clock time so that a late page for the first tab can arrive; a
        // count of exactly 1 with Yui's row then shows that page was not added.
        long until = System.currentTimeMillis() + 2000;
        waitFor("the other tab's page to come too", () -> System.currentTimeMillis() > until);
        settle();
        assertEquals(1, list.getAdapter().getItemCount());
        row(list, "Yui");
    }

    @Test
    public void repliesAfterTheLikesScreenIsGoneShowNothing() {
        me = server().register(deviceId(), "Taro", 1, "1990-01-01", 1, 13);
        long hana = server().userId("seed-1");
        server().like(hana, me);
        // This first screen is set up and torn down at once, so any reply to its request comes
        // after it is destroyed; the two-second wait lets that reply land before the second screen
        // starts.
        Robolectric.buildActivity(LikesActivity.class, new Intent(app, LikesActivity.class)).setup().pause().stop().destroy();
        long until = System.currentTimeMillis() + 2000;
        waitFor("the page for the closed screen", () -> System.currentTimeMillis() > until);

        ActivityController<LikesActivity> likes = Robolectric.buildActivity(LikesActivity.class, new Intent(app, LikesActivity.class)).setup();
        RecyclerView list = likes.get().findViewById(R.id.recycler);
        waitFor("the user who likes me", () -> list.getAdapter().getItemCount() == 1);
        settle();
        row(list, "Hana").findViewById(R.id.btn_like).performClick();
        // The screen is destroyed before the like's reply comes; the test passes only if neither
        // that reply nor the earlier one raises a toast.
        likes.pause().stop().destroy();
        waitFor("the like back", () -> server().liking(me, hana));
        settle();
        // getTextOfLatestToast gives null only when no toast has been shown.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    private static View row(RecyclerView list, String name) {
        // Only the children attached to the list are searched, so a row scrolled out of view
        // counts as missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.nickname)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row for " + name);
    }
}
