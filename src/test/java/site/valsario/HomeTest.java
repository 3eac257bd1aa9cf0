package site.valsario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import java.lang.reflect.Method;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.options.Options;
import dev.mirazo.library.pojo.call.UserCallPojo;
import site.valsario.activity.ChatsActivity;
import site.valsario.activity.DashboardActivity;
import site.valsario.activity.HomeActivity;
import site.valsario.activity.LikesActivity;
import site.valsario.activity.MypageActivity;
import site.valsario.activity.PurchasesActivity;
import site.valsario.activity.SearchActivity;
import site.valsario.adapter.HomeAdapter;

/** Search -> Home: the filters as Home's query, grid and list, paging, likes, and the common toolbar menu. */
public class HomeTest extends AppTestBase {

    /** A 1x1 PNG. */
    private static final byte[] PNG = java.util.Base64.getDecoder().decode(
        "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    private long me;

    private static String bornYearsAgo(int age) {
        // One day more than age years, so the birthday has passed and the user is age years old,
        // whether or not the birthday itself counts.
        return LocalDate.now().minusYears(age).minusDays(1).toString();
    }

    private static void settle() {
        // Moves the device clock 500 ms on, so delayed posts such as dialogs and layout passes
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Registers this device as a man, starts the app and opens Search from the dashboard. */
    private SearchActivity openSearch() {
        // Kept in the field for the like test, which checks likes from this user.
        me = server().register(deviceId(), "Taro", 1, "1990-01-01", 1, 13);
        DashboardActivity dashboard = start(launch(), DashboardActivity.class);
        dashboard.findViewById(R.id.layout_search).performClick();
        SearchActivity search = start(shadowOf(app).getNextStartedActivity(), SearchActivity.class);
        settle();
        return search;
    }

    /** Presses Search and opens the Home screen it starts, once its first page is in. */
    private HomeActivity searchAndOpenHome(SearchActivity search) {
        Intent home = clickForNext(search, R.id.btn_search);
        HomeActivity activity = start(home, HomeActivity.class);
        // The progress bar hides once the first page has answered.
        waitFor("the first page", () -> activity.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
        settle();
        return activity;
    }

    private Intent clickForNext(android.app.Activity activity, int id) {
        activity.findViewById(id).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertTrue("a screen started", next != null);
        return next;
    }

    private static void pickPrefecture(SearchActivity search, int index) {
        search.findViewById(R.id.text_living).performClick();
        settle();
        // The list is indexed from 0: index 46 is prefecture 47, index 4 is prefecture 5.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
    }

    private static List<UserCallPojo> users(HomeActivity home) {
        return ((HomeAdapter) ((RecyclerView) home.findViewById(R.id.recycler)).getAdapter()).getUsers();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A new event with the same down and event time; recycled once dispatched.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Drags a thumb of the range bar from one value to another (the bar spans 18 to 70, as its layout sets). */
    private static void drag(CrystalRangeSeekbar bar, int from, int to) {
        // Each drag starts at the thumb's current value, so the down lands on that thumb: the min
        // thumb is at 18 and the max at 70 before any drag.
        float y = bar.getHeight() / 2f;
        touch(bar, MotionEvent.ACTION_DOWN, xOf(bar, from), y);
        touch(bar, MotionEvent.ACTION_MOVE, xOf(bar, to), y);
        touch(bar, MotionEvent.ACTION_UP, xOf(bar, to), y);
    }

    private static float xOf(CrystalRangeSeekbar bar, int value) {
        // The thumb is taken as 12 dp wide; the track is the view minus its padding and a thumb at
        // each end.
        float thumb = 12 * bar.getResources().getDisplayMetrics().density;
        float width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight() - 2 * thumb;
        // Linear over 18 to 70: with a 520-pixel track, 44 lies 260 pixels past the first thumb's
        // centre.
        return bar.getPaddingLeft() + thumb + width * (value - 18) / (70 - 18);
    }

    /** Pulls the list up from its bottom, as a finger does for the next page. */
    private static void pullFromBottom(SwipyRefreshLayout layout) {
        float x = layout.getWidth() / 2f;
        // 10 pixels above the bottom; ten moves of a twelfth of the height each pull up by 10/12
        // of it.
        float y = layout.getHeight() - 10f;
        touch(layout, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) {
            touch(layout, MotionEvent.ACTION_MOVE, x, y - i * layout.getHeight() / 12f);
        }
        touch(layout, MotionEvent.ACTION_UP, x, y - 10 * layout.getHeight() / 12f);
        // Fails here if the gesture did not start a refresh, before the page is waited for.
        assertTrue("the pull started a refresh", layout.isRefreshing());
        // The library asks for the page when its spinner's move into place ends, which a drawn frame reports
        // (View.onAnimationEnd); Robolectric draws no frames, so report that end as the frame would.
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child.getAnimation() != null) {
                try {
                    Method end = child.getClass().getMethod("onAnimationEnd");
                    end.setAccessible(true);
                    end.invoke(child);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    @Test
    public void searchFiltersReachHomeAsItsQuery() {
        // All four live in prefecture 47; only "match" is a woman of 20 to 30 there: too-old is
        // 40, man a man, elsewhere in 46.
        server().register("match", "Match", 2, bornYearsAgo(25), 1, 47);
        server().register("too-old", "TooOld", 2, bornYearsAgo(40), 1, 47);
        server().register("man", "Man", 1, bornYearsAgo(25), 1, 47);
        server().register("elsewhere", "Elsewhere", 2, bornYearsAgo(25), 1, 46);
        SearchActivity search = openSearch();

        search.findViewById(R.id.btn_female).performClick();
        CrystalRangeSeekbar bar = search.findViewById(R.id.seekbar_age);
        drag(bar, 18, 20);
        // The min thumb goes first; then the max thumb comes down to 30.
        drag(bar, 70, 30);
        assertEquals("20", ((TextView) search.findViewById(R.id.text_min_age)).getText().toString());
        assertEquals("30", ((TextView) search.findViewById(R.id.text_max_age)).getText().toString());
        pickPrefecture(search, 46);
        assertEquals(Options.PREFECTURES[46], ((TextView) search.findViewById(R.id.text_living)).getText().toString());
        // The list radio gives ListType 2 and a LinearLayoutManager, as asserted below.
        search.findViewById(R.id.radio_list).performClick();

        HomeActivity home = searchAndOpenHome(search);
        Intent extras = home.getIntent();
        assertEquals(1, extras.getIntExtra("Female", 0));
        assertFalse(extras.hasExtra("Male"));
        assertEquals(20, extras.getIntExtra("MinAge", 0));
        assertEquals(30, extras.getIntExtra("MaxAge", 0));
        assertEquals(47, extras.getIntExtra("LivingPref", 0));
        // Read as a byte: an int getter would not find it.
        assertEquals(2, extras.getByteExtra("ListType", (byte) 0));
        assertEquals(1, users(home).size());
        assertEquals("Match", users(home).get(0).displayName);
        assertTrue(((RecyclerView) home.findViewById(R.id.recycler)).getLayoutManager() instanceof LinearLayoutManager);
    }

    @Test
    public void bothGendersTogetherListMenAndWomen() {
        server().register("both-man", "BothMan", 1, bornYearsAgo(25), 1, 45);
        server().register("both-woman", "BothWoman", 2, bornYearsAgo(25), 1, 45);
        SearchActivity search = openSearch();
        search.findViewById(R.id.btn_male).performClick();
        search.findViewById(R.id.btn_female).performClick();
        // Index 44 is prefecture 45, where both users live.
        pickPrefecture(search, 44);
        assertEquals(2, users(searchAndOpenHome(search)).size());
    }

    @Test
    public void aRowBoundAgainToAUserWithoutAPhotoDropsTheOldPhoto() {
        // Both users live in prefecture 44 (index 43); only one has a photo.
        server().setImage(server().register("pictured", "Pictured", 2, bornYearsAgo(25), 1, 44), PNG);
        server().register("plain", "Plain", 2, bornYearsAgo(25), 1, 44);
        SearchActivity search = openSearch();
        search.findViewById(R.id.btn_female).performClick();
        pickPrefecture(search, 43);
        search.findViewById(R.id.radio_list).performClick();
        HomeActivity home = searchAndOpenHome(search);
        RecyclerView recycler = home.findViewById(R.id.recycler);
        HomeAdapter adapter = (HomeAdapter) recycler.getAdapter();
        // The server's order is not fixed, so the pictured user's position is looked up.
        int pictured = "Pictured".equals(users(home).get(0).displayName) ? 0 : 1;

        // One holder bound twice, as a recycled row is.
        HomeAdapter.HomeHolder holder = adapter.onCreateViewHolder(recycler, 0);
        adapter.onBindViewHolder(holder, pictured);
        waitFor("the photo", () -> {
            settle();
            return holder.mThumbImage.getDrawable() != null;
        });
        // The other position: 1 - pictured is 0 or 1.
        adapter.onBindViewHolder(holder, 1 - pictured);
        settle();
        assertNull(holder.mThumbImage.getDrawable());
    }

    @Test
    public void gridAndListKeepTheUsersAndABottomPullLoadsTheNextPage() {
        // The only men in Akita (prefecture 5): a full page, then 5.
        for (int i = 0; i < 35; i++) {
            server().register("akita-" + i, "Akita" + i, 1, bornYearsAgo(30), 1, 5);
        }
        SearchActivity search = openSearch();
        search.findViewById(R.id.btn_male).performClick();
        pickPrefecture(search, 4);
        HomeActivity home = searchAndOpenHome(search);
        RecyclerView recycler = home.findViewById(R.id.recycler);
        SwipyRefreshLayout swipe = home.findViewById(R.id.swipe_layout);
        // Page size 30: 35 men give a full first page and a second page of 5.
        assertEquals(30, users(home).size());
        assertEquals(3, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        // A full page leaves the bottom pull on; a short page turns it off, as asserted at the
        // end.
        assertTrue("a full page lets the list pull for more", swipe.isEnabled());

        // fab switches to the list, fab_sub back to the grid; the loaded users stay the same each
        // time.
        home.findViewById(R.id.fab).performClick();
        settle();
        assertFalse(recycler.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(30, users(home).size());
        assertEquals(View.VISIBLE, recycler.getChildAt(0).findViewById(R.id.btn_like).getVisibility());
        home.findViewById(R.id.fab_sub).performClick();
        settle();
        assertTrue(recycler.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(30, users(home).size());

        // The last row of the first page, so the pull comes at the list's bottom.
        recycler.scrollToPosition(29);
        settle();
        pullFromBottom(swipe);
        waitFor("the next page", () -> users(home).size() > 30);
        List<String> ids = new ArrayList<>();
        for (UserCallPojo u : users(home)) {
            ids.add(u.userId);
        }
        // 35 distinct ids: the second page repeats none of the first page's users.
        assertEquals(35, new HashSet<>(ids).size());
        assertFalse("a short page ends the paging", swipe.isEnabled());
    }

    @Test
    public void aLikeFromARowTogglesOnTheServerAndItsMark() {
        SearchActivity search = openSearch();
        search.findViewById(R.id.btn_female).performClick();
        search.findViewById(R.id.radio_list).performClick();
        HomeActivity home = searchAndOpenHome(search);
        RecyclerView recycler = home.findViewById(R.id.recycler);
        long target = Long.parseLong(users(home).get(0).userId);

        recycler.getChildAt(0).findViewById(R.id.btn_like).performClick();
        // Both the server's like and the row's flag must change before the marks are checked.
        waitFor("the like", () -> server().liking(me, target) && users(home).get(0).likeFlag);
        settle();
        // btn_like and btn_liked take turns: one is visible, the other gone.
        assertEquals(View.GONE, recycler.getChildAt(0).findViewById(R.id.btn_like).getVisibility());
        assertEquals(View.VISIBLE, recycler.getChildAt(0).findViewById(R.id.btn_liked).getVisibility());

        recycler.getChildAt(0).findViewById(R.id.btn_liked).performClick();
        waitFor("the like taken back", () -> !server().liking(me, target) && !users(home).get(0).likeFlag);
        settle();
        assertEquals(View.VISIBLE, recycler.getChildAt(0).findViewById(R.id.btn_like).getVisibility());
    }

    @Test
    public void homeShowsTheCommonMenuWithItsScreensAndBadges() {
        HomeActivity home = searchAndOpenHome(openSearch());
        Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        Object[][] actions = {{R.id.action_search, SearchActivity.class}, {R.id.action_heart, LikesActivity.class},
            {R.id.action_cart, PurchasesActivity.class}};
        for (Object[] a : actions) {
            // The search, heart and cart items start their screens directly from the menu.
            menu.performIdentifierAction((Integer) a[0], 0);
            assertEquals(((Class<?>) a[1]).getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        View chat = menu.findItem(R.id.action_chat).getActionView();
        View mine = menu.findItem(R.id.action_me).getActionView();
        // The chat and me items are action views, so the image inside is clicked rather than the
        // menu item.
        chat.findViewById(R.id.imageView).performClick();
        assertEquals(ChatsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        mine.findViewById(R.id.imageView).performClick();
        assertEquals(MypageActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        LocalBroadcastManager.getInstance(app).sendBroadcast(
            new Intent("BADGE_ACTION").putExtra("generalCount", 3).putExtra("supportCount", 0));
        settle();
        TextView chatBadge = chat.findViewById(R.id.action_comment_badge);
        assertEquals(View.VISIBLE, chatBadge.getVisibility());
        assertEquals("3", chatBadge.getText().toString());
        assertEquals(View.GONE, mine.findViewById(R.id.action_comment_badge).getVisibility());
    }
}
