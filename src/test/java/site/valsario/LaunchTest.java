/*
 * Drives the app's start from SplashActivity against the stub server and checks where it ends up.
 * A new device goes to TopActivity, while a known one goes to DashboardActivity after its
 * purchases are restored, a push id is registered and a badge job is scheduled. Other cases set
 * System properties to force the version dialog, maintenance or a forbidden user, or deny the
 * phone-state permission, and each asserts the dialog or toast that follows. The @After method
 * clears those three properties so one test's setting is not still set for the next.
 */
package site.valsario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.Purchase;

import java.util.Collections;
import java.util.List;

import net.grandcentrix.tray.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dev.mirazo.library.service.BulksPurchasesService;
import site.valsario.activity.DashboardActivity;
import site.valsario.activity.SplashActivity;
import site.valsario.activity.TopActivity;
import site.valsario.service.BadgeJobService;

public class LaunchTest extends AppTestBase {

    /**
     * Runs after every test; without it a property set by one test would still be set when later
     * tests launch.
     */
    @After
    public void resetServer() {
        System.clearProperty("stub.appVersion");
        System.clearProperty("stub.maintenance");
        System.clearProperty("stub.forbiddenUser");
    }

    @Test
    public void newDeviceGoesToTop() {
        // launch() yields the Intent of the screen the splash opens next; with nothing registered
        // in this test it must name TopActivity.
        Intent next = launch();
        assertEquals(TopActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void knownDeviceRestoresPurchasesRegistersPushIdAndGoesToDashboard() throws Exception {
        // Registering this device's id first makes the launch treat it as known; the returned user
        // id is kept to look up the push id on the server later.
        long me = server().register(deviceId(), "Known", 1, "1990/01/01", 0, 13);
        // The raw purchase JSON is kept as a string because the service Intent must carry exactly
        // this text back in its list extra.
        String purchase = "{\"orderId\":\"GPA.1\",\"productId\":\"point_100\",\"purchaseTime\":1,\"purchaseToken\":\"tok-1\"}";
        BillingClientImpl.handInPurchases(Collections.singletonList(new Purchase(purchase, "sig")));

        Intent next = launch();

        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        // startedService drains the started-service queue until it meets this class, so services
        // started before it are consumed.
        Intent bulk = startedService(BulksPurchasesService.class);
        assertEquals(Collections.singletonList(purchase), bulk.getStringArrayListExtra("BulksPurchasesServicePurchasesList"));
        // The push id is read from the app's Tray preferences under the key PushId; the server is
        // then polled because the upload to v1/ids may land after the launch returns.
        String pushId = new AppPreferences(app).getString("PushId", null);
        assertNotNull(pushId);
        waitFor("v1/ids to register the push id", () -> pushId.equals(server().pushId(me)));
        // Only the first pending job is checked, so BadgeJobService must be the first job the
        // scheduler lists.
        List<JobInfo> jobs = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        assertEquals(BadgeJobService.class.getName(), jobs.get(0).getService().getClassName());
    }

    @Test
    public void newerServerVersionAsksToUpdateAndNoGoesHome() {
        server().register(deviceId(), "Known", 2, "1990/01/01", 0, 13);
        // The stub reports version 1.0.4 as the server's version, so the launch stops at the
        // version dialog titled R.string.title_error_version instead of moving on.
        System.setProperty("stub.appVersion", "1.0.4");
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(app.getString(R.string.title_error_version), title.getText().toString());
        // The negative button declines the update; idling the main looper runs the work it posts,
        // so the next activity has been started before it is read.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void maintenanceShowsItsToast() {
        System.setProperty("stub.maintenance", "true");
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor("the maintenance toast", () -> app.getString(R.string.label_maintenance).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void forbiddenDeviceShowsItsToast() {
        long me = server().register(deviceId(), "Banned", 1, "1990/01/01", 0, 13);
        // The forbidden id is the id just registered, so the stub refuses this very device.
        System.setProperty("stub.forbiddenUser", String.valueOf(me));
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor("the forbidden toast", () -> app.getString(R.string.label_forbidden).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void refusedPhoneStateShowsItsToast() {
        // Denying READ_PHONE_STATE makes the splash ask for it; Robolectric only records the
        // request, so the test hands back the denial itself below.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);

        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] { PackageManager.PERMISSION_DENIED });

        assertEquals(app.getString(R.string.label_permission_error_read_phone_state), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns the first started service whose component is type, discarding earlier ones from the
     * queue; fails with AssertionError if the queue empties first.
     */
    private Intent startedService(Class<?> type) {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (type.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }
}
