package site.valsario;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSensor;

import site.valsario.activity.SplashActivity;
import stub.server.SiteApi;
import stub.server.SiteServer;

/** Starts the site server replacement once, and gives the app a device that passes its checks. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTestBase {

    protected Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server is shared across test classes in one run, so only the first class to get here
        // starts it.
        if (SiteServer.api() == null) {
            SiteServer.start();
        }
    }

    @Before
    public void setUpDevice() {
        app = RuntimeEnvironment.getApplication();
        // The permission and the accelerometer give the app the device it expects, as the class
        // comment says.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SensorManager sensors = (SensorManager) app.getSystemService(Application.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // A fresh ANDROID_ID for each test makes each test's registrations a new device on the
        // shared server.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-" + System.nanoTime());
    }

    @After
    public void reachServerAgain() {
        // A test that cut the server off must not leave the next test unable to reach it.
        System.clearProperty("stub.unreachable");
        // Replies still on their way run on this test's looper, not while the next test starts.
        waitFor("the app's calls to be answered", () -> SiteServer.quietFor(300));
    }

    /** Takes the device off the network: its active network has neither Wi-Fi nor cellular. */
    protected void offline() {
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        // Empty capabilities carry no transport, so the active network counts as neither Wi-Fi nor
        // cellular.
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
    }

    protected static SiteApi server() {
        return SiteServer.api();
    }

    protected String deviceId() {
        return Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Runs the main looper until the condition holds, the server answering on its own threads. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // A 30-second limit: a condition that never holds fails the test rather than hanging the
        // run.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Each pass runs what the server's answers posted to the main looper, then sleeps 20
            // ms to let its threads answer more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle runs whatever the final answer posted before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches the app as its launcher does and answers the next screen it starts. */
    protected Intent launch() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // An array because the lambda cannot assign a local; getNextStartedActivity consumes the
        // intent, so it is kept here.
        final Intent[] next = new Intent[1];
        waitFor("the splash to move on", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    protected <T extends Activity> T start(Intent intent, Class<T> type) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Whether the view, or one inside it, shows the text. */
    protected static boolean shows(View view, String text) {
        // Depth-first over the whole tree; the first match ends the search.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
