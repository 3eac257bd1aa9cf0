package site.valsario;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowSensor;

import site.valsario.activity.SplashActivity;

/**
 * Starts the app as its host does, against the site server already running from the README's server
 * command: SplashActivity under Robolectric, on a device that grants the permissions the app asks for,
 * with an accelerometer and an ANDROID_ID (-Dandroid.id, else a new one). It drives nothing: it follows
 * the activities the app starts, printing each screen's name and visible texts, until no new screen has
 * come for five seconds. Not a test: the default test run leaves it out; run it with -Dtest=RunApp.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RunApp {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants every permission the manifest requests, so no permission prompt stops the flow.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Registers an accelerometer so that lookups for one find it.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
                System.getProperty("android.id", "device-" + System.currentTimeMillis()));

        ActivityController<? extends Activity> screen = Robolectric.buildActivity(SplashActivity.class).setup();
        // The five-second quiet window restarts whenever a new screen opens.
        long quietUntil = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < quietUntil) {
            // Runs work posted to the main looper before checking for the next started activity.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                Thread.sleep(50);
            } else if (next.getComponent() == null) {
                System.out.println("-> leaves the app: " + next);
            } else {
                // Each screen is printed as it is left. The old one is paused before the new one
                // is set up and stopped after it, the order Android uses.
                print(screen.get());
                screen.pause();
                ActivityController<? extends Activity> previous = screen;
                screen = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
                previous.stop();
                quietUntil = System.currentTimeMillis() + 5000;
            }
        }
        // The last screen is never left, so it is printed here.
        print(screen.get());
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        printTexts(screen.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // isShown also checks ancestors, so a hidden group's texts are never printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
