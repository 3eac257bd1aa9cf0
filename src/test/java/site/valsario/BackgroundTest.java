package site.valsario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.mirazo.library.MirazoApplication;
import dev.mirazo.library.service.SendLogService;
import dev.mirazo.library.util.MirazoLogUtil;

import net.grandcentrix.tray.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import site.valsario.activity.ChatsActivity;
import site.valsario.activity.DashboardActivity;
import site.valsario.activity.MypageActivity;
import site.valsario.activity.SplashActivity;
import site.valsario.activity.TopActivity;
import site.valsario.service.BadgeJobService;
import site.valsario.service.FcmInstanceIDListenerService;

/** The background jobs: the log pipeline, presence, the badge job, push ids and token expiry. */
public class BackgroundTest extends AppTestBase {

    /**
     * Runs before each test, after the base class has set app.
     */
    @Before
    public void setUpLogRouter() {
        // Robolectric makes a new application for each test but keeps the classes' statics, so the
        // app's once-a-process setup (MirazoApplication.sFirstFlag) is skipped from the second test
        // on: point the log router at this test's application, as that setup does.
        new MirazoLogUtil((MirazoApplication) app, "Valsario");
    }

    @Test
    public void logReachesEchoWithTheFiltersFields() {
        // The user id is kept to compare with the log's "user_id" and the server's presence.
        long id = register();
        Intent dashboard = launch();
        waitFor("the access token, with the user id", () -> server().online(id));
        start(dashboard, DashboardActivity.class);
        // The log entries are stored in the "tray_app" preferences under "SendLogServiceLog" plus
        // the id the service is started with.
        SharedPreferences stored = app.getSharedPreferences("tray_app", 0);
        Intent send = startedSendLog("\"screen_name\":\"Dashboard\"");
        // The key is taken before sending, so the entry's removal can be checked afterwards.
        String key = "SendLogServiceLog" + send.getStringExtra("SendLogServiceLogId");

        // The service is run by hand; Robolectric only records its start.
        Robolectric.buildIntentService(SendLogService.class, send).create().startCommand(0, 1);
        waitFor("the dashboard access log on v1/echo", () -> echoed("\"screen_name\":\"Dashboard\"") != null);

        JsonObject log = JsonParser.parseString(echoed("\"screen_name\":\"Dashboard\"")).getAsJsonObject();
        assertEquals("access", log.get("type").getAsString());
        assertTrue(log.has("datetime") && log.has("time"));
        assertEquals(String.valueOf(id), log.get("user_id").getAsString());
        assertTrue(log.has("user_model") && log.has("user_sdk"));
        assertEquals("1.0.3", log.get("version_name").getAsString());
        assertEquals(4, log.get("version_code").getAsInt());
        // A sent entry is removed; compare aLogThatCannotBeSentStaysStored, where it stays.
        waitFor("the sent entry to be removed", () -> !stored.contains(key));
    }

    @Test
    public void aLogThatCannotBeSentStaysStored() {
        launch();
        ((MirazoApplication) app).getLog().i("offline log");
        Intent send = startedSendLog("offline log");
        // The network goes before the service runs, so the send is made offline.
        offline();

        Robolectric.buildIntentService(SendLogService.class, send).create().startCommand(0, 1);
        // Checked at once, with no waitFor: the entry must still be there after the service has
        // run.
        assertTrue(app.getSharedPreferences("tray_app", 0).contains("SendLogServiceLog" + send.getStringExtra("SendLogServiceLogId")));
    }

    @Test
    public void debugBuildLogsOnlyToLogcat() {
        // A debug build logs to the "SendLog" tag and stores nothing for SendLogService.
        start(launch(), TopActivity.class).setBuildConfig(true, 4, "1.0.3");

        ((MirazoApplication) app).getLog().i("debug build log");

        waitFor("the log in logcat", () -> ShadowLog.getLogsForTag("SendLog").stream()
            .anyMatch(l -> l.msg.contains("debug build log")));
        assertTrue(app.getSharedPreferences("tray_app", 0).getAll().values().stream()
            .noneMatch(v -> String.valueOf(v).contains("debug build log")));
    }

    @Test
    public void firstStartGoesOnlineAndLastStopOffline() {
        long id = register();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor("v1/in", () -> server().online(id));

        // Stopping the only activity is the app's last stop, which sends v1/out.
        splash.pause().stop();
        waitFor("v1/out", () -> !server().online(id));
    }

    /**
     * The counts come from a real job run against the server, not from a hand-made broadcast as in
     * the other badge tests.
     */
    @Test
    public void badgeJobShowsTheUnreadCounts() {
        register();
        start(launch(), DashboardActivity.class).findViewById(R.id.layout_chat).performClick();
        // The dashboard's Chats button opens ChatsActivity; its toolbar's me item then opens
        // MypageActivity.
        ChatsActivity chats = start(shadowOf(app).getNextStartedActivity(), ChatsActivity.class);
        actionView(chats, R.id.action_me).findViewById(R.id.imageView).performClick();
        MypageActivity mypage = start(shadowOf(app).getNextStartedActivity(), MypageActivity.class);

        runBadgeJob();

        // Every user starts with the support chat's unread welcome message, and no other chat.
        TextView me = badge(mypage, R.id.action_me);
        waitFor("the me badge", () -> me.getVisibility() == View.VISIBLE && "1".contentEquals(me.getText()));
        // The support count goes to the me badge and the general count to the chat badge; a zero
        // count hides the badge.
        assertEquals(View.GONE, badge(mypage, R.id.action_chat).getVisibility());
        assertEquals("1", ((TextView) mypage.findViewById(R.id.unread_count)).getText().toString());
    }

    @Test
    public void fcmServiceRegistersTheInstanceId() {
        long id = register();
        launch();
        // Waiting for the splash's registration first makes sure the later push id is the
        // service's, not the splash's.
        waitFor("the splash's own push id", () -> server().pushId(id) != null);
        Intent fcm = startedService(FcmInstanceIDListenerService.class);
        assertNotNull(fcm);
        // The instance id is renewed, as when Firebase refreshes it: the service must register the new one.
        SharedPreferences iid = app.getSharedPreferences("firebase_iid", 0);
        // Clearing Firebase's stored id makes it issue a new token on the next request.
        iid.edit().clear().commit();

        Robolectric.buildIntentService(FcmInstanceIDListenerService.class, fcm).create().startCommand(0, 1);
        // "-" as default: a missing token never equals the server's id.
        waitFor("the new id on v1/ids", () -> iid.getString("token", "-").equals(server().pushId(id)));
        assertEquals(server().pushId(id), new AppPreferences(app).getString("PushId", null));
    }

    @Test
    public void expiredTokensAreFetchedAgain() {
        // Both tokens last 4 seconds, so they expire while the test waits.
        System.setProperty("stub.globalTokenTtl", "4");
        System.setProperty("stub.accessTokenTtl", "4");
        try {
            long id = register();
            ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
            waitFor("v1/in", () -> server().online(id));
            AppPreferences prefs = new AppPreferences(app);
            String access = prefs.getString("AccessToken", null);
            // The stored expirations are compared with seconds, so they are held in epoch seconds.
            waitFor("both tokens to expire", () -> System.currentTimeMillis() / 1000
                >= Math.max(prefs.getLong("GlobalTokenExpirationed", 0), prefs.getLong("AccessTokenExpirationed", 0)));

            // v1/out can only be sent after fetching both tokens again; the new access token shows
            // that it was.
            splash.pause().stop();
            waitFor("v1/out with new tokens", () -> !server().online(id));
            assertNotEquals(access, prefs.getString("AccessToken", null));
        } finally {
            // Cleared in finally so later tests get the server's default lifetimes even when this
            // one fails.
            System.clearProperty("stub.globalTokenTtl");
            System.clearProperty("stub.accessTokenTtl");
        }
    }

    // ---------------------------------------------------------------- helpers

    private long register() {
        // This device as a man (1) in prefecture 13, the user whose id the tests check on the
        // server.
        return server().register(deviceId(), "Taro", 1, "1990/01/01", 1, 13);
    }

    /** The next started service of the type, passing over the others. */
    private Intent startedService(Class<?> type) {
        // Every intent passed over is consumed, so a later call cannot find it.
        Intent intent = shadowOf(app).getNextStartedService();
        while (intent != null && !intent.getComponent().getClassName().equals(type.getName())) {
            intent = shadowOf(app).getNextStartedService();
        }
        return intent;
    }

    /** Waits for the SendLogService start whose stored log holds the text. */
    private Intent startedSendLog(String text) {
        SharedPreferences stored = app.getSharedPreferences("tray_app", 0);
        Intent[] found = new Intent[1];
        waitFor("a stored log with " + text, () -> {
            // Starts of other logs are consumed here too; only the first whose stored entry holds
            // the text is kept.
            Intent i = startedService(SendLogService.class);
            // An empty default for a missing entry, so a start whose entry is already gone never
            // matches.
            if (i != null && stored.getString("SendLogServiceLog" + i.getStringExtra("SendLogServiceLogId"), "").contains(text)) {
                found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static String echoed(String text) {
        // The first log on v1/echo that contains the text, or null when none has arrived.
        return server().logs().stream().filter(l -> l.contains(text)).findFirst().orElse(null);
    }

    /** The action view of an item of the screen's common menu. */
    private static View actionView(Activity activity, int item) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(item).getActionView();
    }

    private static TextView badge(Activity activity, int item) {
        return actionView(activity, item).findViewById(R.id.action_comment_badge);
    }

    /** Runs the job SplashActivity scheduled, as the system would once its latency has passed. */
    private void runBadgeJob() {
        // Job id 1, the one SplashActivity schedules; Robolectric's scheduler keeps it pending and
        // never runs it.
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(1);
        assertEquals(BadgeJobService.class.getName(), job.getService().getClassName());
        BadgeJobService service = Robolectric.buildService(BadgeJobService.class).create().get();
        // Parameters carrying the pending job's id and extras, as the system would hand them over.
        service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), job.getTransientExtras(), null, 0,
            false, false, false, null, null, null));
        // jobFinished, called from the response's onComplete, sets this flag.
        waitFor("the badge job to finish", () -> shadowOf(service).getIsJobFinished());
    }
}
