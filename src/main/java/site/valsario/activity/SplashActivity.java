/*
 * Startup screen for the app: onCreate sets the build settings and layout, runs the base onCreate,
 * and opens a billing connection. The base activity reports its outcome through the three callback
 * methods. A successful auth leads through navigateToHome, which syncs in-app purchases when
 * billing is ready, registers the push token, schedules the badge job and opens either a chat or
 * the dashboard. billingReady, billingClient and prefs are shared between these steps and cleared
 * in onDestroy.
 */
package site.valsario.activity;

import android.annotation.SuppressLint;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import dev.mirazo.library.activity.AbstractSplashActivity;
import dev.mirazo.library.service.BulksPurchasesService;
import dev.mirazo.library.system.Constants;

import java.util.List;

import site.valsario.R;
import site.valsario.service.BadgeJobService;
import site.valsario.service.FcmInstanceIDListenerService;

public final class SplashActivity extends AbstractSplashActivity {


    @SuppressLint("CommitPrefEdits")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setBuildConfig(false, 4, "1.0.3");

        setContentView(R.layout.activity_splash);

        // The layout is set before super.onCreate, so the base onCreate runs with it in place.
        super.onCreate(savedInstanceState);

        sApp.getLog().acs("Splash");

        prefs = new net.grandcentrix.tray.AppPreferences(sApp);

        // Billing starts connecting here so it can be ready by the time navigateToHome checks
        // billingReady; if it is not ready yet, the purchase sync is skipped.
        setupBilling();
    }

    @Override
    protected void onDestroy() {

        if (billingClient != null) {
            // Ends the connection and clears the flag so nothing queries a closed client.
            billingClient.endConnection();
            billingClient = null;
            billingReady = false;
        }

        prefs = null;
        super.onDestroy();
    }

    @Override
    protected String getMyselfVersion() {
        // Returns the same string that onCreate passes to setBuildConfig.
        return "1.0.3";
    }

    @Override
    protected void callbackAuthSuccess(int resultCode) {

        // Result codes other than these three do nothing.
        switch (resultCode) {
            case Constants.REQUEST_CODE_ACTION_AUTH_SUCCESS:
                navigateToHome();
                break;
            case Constants.REQUEST_CODE_ACTION_AUTH_NEW:
                final Intent intent = new Intent(sApp, TopActivity.class);
                startActivity(intent);
                finish();
                break;
            // An outdated app shows a dialog that cannot be cancelled: yes opens the store page
            // and closes, no carries on as a normal login.
            case Constants.REQUEST_CODE_ACTION_AUTH_OLD:
                sApp.getLog().i("Auth Success to Old Version.");

                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_AlertDialog);
                builder.setTitle(R.string.title_error_version);
                builder.setCancelable(false);
                builder.setMessage(R.string.label_error_version);
                builder.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sApp.getLog().i("get New Version.");
                        Uri uri = Uri.parse("market://details?id=site.valsario");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            // No store app to open; the splash closes anyway
                        }
                        // Runs whether or not the store opened, so the app closes in both cases.
                        finish();
                    }
                });
                builder.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        navigateToHome();
                    }
                });
                builder.create().show();
                break;
        }
    }

    @Override
    protected void callbackAuthFailure(int resultCode) {

        // These toasts do not close the splash; other codes are ignored.
        switch (resultCode) {
            case 403:
                Toast.makeText(this, R.string.label_forbidden, Toast.LENGTH_LONG).show();
                break;
            case Constants.REQUEST_CODE_API_HTTP_UNAVAILABLE:
                Toast.makeText(this, R.string.label_maintenance, Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    protected void callbackPermissionsFailure(int resultCode) {
        if (resultCode == Constants.REQUEST_CODE_PERMISSION_PHONE) {
            Toast.makeText(this, R.string.label_permission_error_read_phone_state, Toast.LENGTH_LONG).show();
        }
    }

    private BillingClient billingClient;

    private net.grandcentrix.tray.AppPreferences prefs;

    private boolean billingReady = false;

    private void setupBilling() {

        BillingClient.Builder builder = BillingClient.newBuilder(this);
        builder.setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

            }
        });

        builder.enablePendingPurchases();

        billingClient = builder.build();

        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingServiceDisconnected() {

            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only an OK result marks billing ready; a later disconnect leaves the flag
                // unchanged.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    billingReady = true;
                }
            }
        });
    }

    private void startBulkPurchases(List<Purchase> purchasesList) {

        BulksPurchasesService.startAction(this, purchasesList);
    }

    /**
     * Order matters: the purchase sync, token and badge job are all started before finish closes
     * the splash.
     */
    private void navigateToHome() {

        sApp.getLog().i("Auth Success");

        if (billingReady) {
            // Only in-app purchases are queried; a non-empty list is handed to
            // BulksPurchasesService.
            Purchase.PurchasesResult rs = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            List<Purchase> purchases = rs.getPurchasesList();
            int count = purchases.size();
            if (count > 0) {
                startBulkPurchases(purchases);
            }
        }

        registerFcmToken();

        scheduleBadgeJob();

        String chatId = getIntent().getStringExtra("ChatId");

        Intent intent;
        // A ChatId extra on the launching intent opens that chat directly and passes the id on;
        // without it the dashboard opens.
        if (chatId != null) {
            intent = new Intent(sApp, ChatsActivity.class);
            intent.putExtra("ChatId", chatId);
        } else {
            intent = new Intent(sApp, DashboardActivity.class);
        }

        startActivity(intent);

        finish();
    }

    private void scheduleBadgeJob() {

        // Debug builds schedule no badge job.
        if (!sApp.isDebug()) {
            JobInfo info;
            // Android N and newer get a one-shot job with a 10-second minimum delay; older
            // versions get a job repeating every 10 seconds. Either way it needs some network.
            if (Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) {
                JobInfo.Builder builder = new JobInfo.Builder(Constants.JOB_ID_BADGE, new ComponentName(getApplicationContext(),
                        BadgeJobService.class)).setMinimumLatency(10000);
                info = builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).build();
            } else {
                JobInfo.Builder builder = new JobInfo.Builder(Constants.JOB_ID_BADGE, new ComponentName(getApplicationContext(),
                        BadgeJobService.class)).setPeriodic(10000);
                info = builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).build();
            }

            JobScheduler schedule = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // Reuses one job id, so scheduling again replaces the earlier badge job.
            schedule.schedule(info);
        }
    }

    private void registerFcmToken() {

        Intent intent = new Intent(this, FcmInstanceIDListenerService.class);

        startService(intent);

        // Passing the activity scopes the listener to it, so it is dropped when the activity
        // stops.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        if (instanceIdResult != null) {
                            String refreshedToken = instanceIdResult.getToken();
                            if (refreshedToken != null) {
                                // Stores the token under "PushId" before calling sendPushId.
                                prefs.put("PushId", refreshedToken);
                                sApp.getLog().i("Firebase Token: " + refreshedToken);
                                sendPushId();
                            }
                        }
                    }
                });
    }
}
