/*
 * Shows the user's point balance and the point packs for sale, and runs an in-app purchase through
 * Google Play Billing together with the app's own API. On creation it loads the packs from the API
 * and asks Billing for their SKU details. At the same time it connects to Billing and, once
 * connected with no pack chosen, hands any owned purchases to BulksPurchasesService. Choosing a
 * pack leads through selectPoint to checkout, where the API returns a payload stored under
 * "Payload_" plus the product id, and then the Billing flow starts. onPurchasesUpdated passes the
 * result to PurchasesService or asks the API to cancel, and a broadcast updates the shown balance.
 */
package site.valsario.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.google.gson.JsonObject;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import net.grandcentrix.tray.AppPreferences;

import dev.mirazo.library.activity.MirazoActivity;
import dev.mirazo.library.interfaces.ApiResponse;
import dev.mirazo.library.pojo.call.AbstractCallPojo;
import dev.mirazo.library.pojo.call.CancelCallPojo;
import dev.mirazo.library.pojo.call.CheckoutCallPojo;
import dev.mirazo.library.pojo.call.PointCallPojo;
import dev.mirazo.library.pojo.call.PointsCallPojo;
import dev.mirazo.library.pojo.request.CancelRequestPojo;
import dev.mirazo.library.pojo.request.CheckoutRequestPojo;
import dev.mirazo.library.service.BulksPurchasesService;
import dev.mirazo.library.service.PurchasesService;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import site.valsario.R;
import site.valsario.adapter.PurchasesAdapter;

/**
 * The activity is itself the Billing purchase listener, so the results of launchBillingFlow arrive
 * in onPurchasesUpdated on this instance.
 */
public class PurchasesActivity
        extends AbstractActivity
        implements PurchasesUpdatedListener
{
    @BindView(R.id.recycler)
    protected RecyclerView mRecycler;
    @BindView(R.id.text_points)
    protected TextView mPoint;

    /**
     * Created in setupBillingClient and released in onDestroy; every Billing call in this class
     * goes through this one client.
     */
    private BillingClient billingClient = null;
    /**
     * True only between a successful setup and a disconnect or onDestroy; selectPoint uses it to
     * choose between going straight to checkout and reconnecting first.
     */
    private Boolean billingReady = Boolean.FALSE;
    /**
     * Holds the checkout payload per product, keyed as "Payload_" plus productId, from the
     * checkout API reply until the purchase result or the cancel removes it.
     */
    private AppPreferences payloadStore = null;
    /**
     * Lets the anonymous listeners and inner classes reach this activity, to store SKU details and
     * to launch the billing flow.
     */
    private PurchasesActivity activity = null;
    private PurchasesAdapter adapter;
    /**
     * The pack being bought: set by selectPoint, read to build the payload key throughout
     * checkout, and set back to null once the purchase or cancel has been handled.
     */
    private PointCallPojo selectedPoint = null;

    @SuppressLint("CommitPrefEdits")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // View
        setContentView(R.layout.activity_purchases);

        // スーパークラスの実行
        super.onCreate(savedInstanceState);

        // タッチ動作のブロック
        blockTouches();

        // タイトルの設定
        setTitle("");

        // ログ
        MirazoActivity.sApp.getLog().acs("Purchases");

        this.payloadStore = new AppPreferences(MirazoActivity.sApp);
        this.activity = this;

        // 各種セットアップ
        setupMainToolbar(true);
        // setupViews uses mPoint and mRecycler, so the layout must be set and bound before this
        // call; it also shows the progress that PointsResponse.onComplete hides.
        setupViews();

        // Billingの準備
        setupBillingClient();

        // ポイントの取得
        loadPoints();
    }

    @Override
    public void onDestroy()
    {
        // 参照の解放
        this.adapter = null;
        this.mPoint = null;
        this.mRecycler = null;
        this.payloadStore = null;
        this.selectedPoint = null;

        // BillingClientの破棄
        if (this.billingClient != null) {
            // Closes the Billing connection; dropping the reference keeps a closed client from
            // being reused.
            this.billingClient.endConnection();
            this.billingClient = null;
        }

        // 状態の設定
        this.billingReady = Boolean.FALSE;

        // スーパークラスの実行
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        // The receiver is live only while the activity is in the foreground: it is registered here
        // and unregistered in onPause, so balance broadcasts sent while paused are not shown.
        super.onResume();

        // 【Broadcast】の登録
        registerReceiver(this.pointsReceiver, new IntentFilter("PURCHASES_ACTION"));
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // 【Broadcast】の登録解除
        unregisterReceiver(this.pointsReceiver);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)
    {
        // Response code 0 is the Billing library's OK; any other code, a user cancel among them,
        // takes the else branch, which calls the cancel API with the payload from checkout.
        if (billingResult.getResponseCode() == 0) {
            // Each purchase goes to PurchasesService with the stored payload, its order id and its
            // token; the payload key is built from selectedPoint, not from the purchase.
            for (Purchase purchase : purchases) {
                purchase.getPurchaseToken();

                // 【IntentService】へ購入の確認を依頼する
                PurchasesService.startAction(this, this.payloadStore.getString("Payload_" + this.selectedPoint.productId, ""), purchase.getOrderId(), purchase.getPurchaseToken());

                // Payloadの削除
                this.payloadStore.remove("Payload_" + this.selectedPoint.productId);
            }

            // selectionを解除し、クリック可の状態に設定する
            this.selectedPoint = null;
            // Restores the clickable flag that checkout cleared, now that the results have been
            // handed over.
            this.clickable = true;

            // プログレスの非表示
            hideProgress();
        }
        else {
            // 注文のキャンセルリクエスト
            cancelPurchase();
        }
    }

    /**
     * Entry point for a pack choice. If Billing is not ready, the choice is kept and a new
     * connection is started; onBillingSetupFinished then finds selectedPoint set and calls
     * checkout instead of restoring purchases.
     */
    public void selectPoint(PointCallPojo pojo)
    {
        // 選択したポイントの保持
        this.selectedPoint = pojo;

        // 【Billing】がReadyなら
        if (this.billingReady) {
            checkout();
        }
        else {
            startBillingSetup();
        }
    }

    /**
     * Builds an in-app SKU query from each pack's productId, so packs with ids a and b give the
     * list [a, b]. The asynchronous reply replaces activity.skuDetails, which checkout later
     * searches through findSkuDetails.
     */
    public void querySkuDetails(ArrayList<PointCallPojo> pojos)
    {
        // SKUリストの作成
        ArrayList<String> skuList = new ArrayList<>();

        // 各PointのProductIdをセット
        for (PointCallPojo point : pojos) {
            skuList.add(point.productId);
        }

        // SkuDetailsParamsの作成
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(skuList);
        builder.setType("inapp");

        // Billingに詳細情報問い合わせ
        this.billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // SKU詳細の保持
                activity.skuDetails = skuDetailsList;
            }
        });
    }

    /**
     * Reads the purchases Billing already holds for in-app items and, if there is at least one,
     * passes the whole list to BulksPurchasesService; an empty list sends nothing. It runs only
     * after a successful setup with no pack selected.
     */
    private void restorePurchases()
    {
        // 注文一覧の取得
        List<Purchase> purchases = this.billingClient.queryPurchases("inapp").getPurchasesList();

        // 注文があれば
        if (purchases.size() > 0) {
            // 【IntentService】へ購入の確認を依頼する
            BulksPurchasesService.startAction(this, purchases);
        }
    }

    /**
     * Reads the stored payload, or an empty string if there is none, logs it and asks the API to
     * cancel with it; CancelResponse.onComplete then removes the payload and clears the selection.
     */
    private void cancelPurchase()
    {
        // Payloadの取得
        String payload = this.payloadStore.getString("Payload_" + this.selectedPoint.productId, "");

        // イベントログ
        JsonObject params = new JsonObject();
        params.addProperty("Payload", payload);
        MirazoActivity.sApp.getLog().act("Cancel", params);

        // CancelのAPI呼び出し
        CancelRequestPojo pojo = new CancelRequestPojo();
        mApiManager.cancel(payload, pojo, new CancelResponse());
    }

    /**
     * Needs selectedPoint to be set. With no network it only shows a toast, and with no matching
     * SKU details it logs and shows a toast. Otherwise it blocks clicks, shows progress and calls
     * the checkout API with the pack's pointId, and CheckoutResponse then launches the billing
     * flow with the found details.
     */
    private void checkout()
    {
        // ネットワークが接続されているかチェック
        if (!MirazoActivity.sApp.isNetwork()) {
            // Toast表示
            Toast.makeText(MirazoActivity.sApp, R.string.label_error_network, Toast.LENGTH_LONG).show();

            // Returns before any state changes, so clickable and selectedPoint keep their values.
            return;
        }

        // SkuDetailsの取得
        SkuDetails skuDetails = findSkuDetails(this.selectedPoint.productId);
        // A null result means no matching details were found; then no API call is made and no
        // billing flow starts.
        if (skuDetails != null) {
            // クリック不可
            this.clickable = false;

            // プログレスの表示
            showProgress();

            // イベントログ
            JsonObject params = new JsonObject();
            params.addProperty("PointId", this.selectedPoint.pointId);
            MirazoActivity.sApp.getLog().act("Checkout", params);

            // CheckoutのAPI呼び出し
            CheckoutRequestPojo pojo = new CheckoutRequestPojo();
            pojo.setItemId(this.selectedPoint.pointId);
            mApiManager.checkout(pojo, new CheckoutResponse(skuDetails));
        }
        else {
            // ログの設定
            StringBuffer buffer = new StringBuffer();
            buffer.append("SKU: ");
            buffer.append(this.selectedPoint.productId);

            // イベントログ
            MirazoActivity.sApp.getLog().e("Failure to get SKU", String.format("[ Message - %s ]", buffer.toString()));

            // Toast表示
            Toast.makeText(MirazoActivity.sApp, R.string.label_error_api_failure1, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * On success PointsResponse fills in the balance and the pack list; with no network only a
     * toast is shown.
     */
    private void loadPoints()
    {
        // ネットワークが接続されているかチェック
        if (MirazoActivity.sApp.isNetwork()) {
            // PointsのAPI呼び出し(独自のInterfaceの設定)
            mApiManager.getPoints(new PointsResponse());
        }
        else {
            // Toast表示
            Toast.makeText(MirazoActivity.sApp, R.string.label_error_network, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The activity becomes the purchase listener, and the Billing library requires
     * enablePendingPurchases to be called before build.
     */
    private void setupBillingClient()
    {
        // builderの作成
        BillingClient.Builder builder = BillingClient.newBuilder(this);

        // リスナーの設定
        builder.setListener(this);

        builder.enablePendingPurchases();

        // Clientの作成
        this.billingClient = builder.build();

        // Setupの開始
        startBillingSetup();
    }

    /**
     * Shows the progress indicator that PointsResponse.onComplete hides once the pack list request
     * ends.
     */
    private void setupViews()
    {
        // プログレスの表示
        showProgress();

        // ポイント表示の書体設定
        this.mPoint.setTypeface(Typeface.DEFAULT_BOLD);

        // アダプターの作成
        this.adapter = new PurchasesAdapter(MirazoActivity.sApp, this);

        // アダプターの設定
        this.mRecycler.setAdapter(this.adapter);

        // LayoutManagerの設定
        this.mRecycler.setLayoutManager(new LinearLayoutManager(MirazoActivity.sApp));
    }

    /**
     * Connects asynchronously. On OK (code 0) it marks Billing ready and then either continues a
     * pending choice with checkout or, with none pending, restores purchases. A failed setup
     * leaves billingReady false, so the next selectPoint tries to connect again, and a disconnect
     * only clears the flag.
     */
    private void startBillingSetup()
    {
        this.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // 状態の設定
                billingReady = Boolean.FALSE;
            }
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == 0) {
                    // 状態の設定
                    billingReady = Boolean.TRUE;

                    // 選択したPointがあれば
                    if (selectedPoint != null) {
                        // 決済
                        checkout();
                    }
                    else {
                        // 復元処理
                        restorePurchases();
                    }
                }
            }
        });
    }

    /**
     * Handles the pack list reply. It formats the balance in the default locale, so 12345 shows as
     * 12,345 in an English locale, hands the packs to the adapter and queries their SKU details;
     * onComplete hides the progress from setupViews.
     */
    private class PointsResponse implements ApiResponse
    {
        @Override
        public void onSuccess(AbstractCallPojo pojo)
        {
            // キャスト
            PointsCallPojo result = (PointsCallPojo)pojo;

            // ポイントの表示
            NumberFormat numberFormat = NumberFormat.getNumberInstance();
            mPoint.setText(numberFormat.format(result.point));

            // アダプターへのポイント一覧の設定
            adapter.appendPoints(result.points);

            // SKU詳細の問い合わせ
            querySkuDetails(result.points);
        }

        @Override
        public void onFailure()
        {
            Toast.makeText(MirazoActivity.sApp, R.string.label_error_api_failure1, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(AbstractCallPojo pojo)
        {
            // ステータスコード
            Intent intent;
            // Only 403 and 503 leave this screen, opening the forbidden or the maintenance screen;
            // any other error code does nothing here.
            switch (pojo.statusCode) {

                case 403:
                    intent = new Intent(MirazoActivity.sApp, ForbiddenActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case 503:
                    intent = new Intent(MirazoActivity.sApp, MaintenanceActivity.class);
                    startActivity(intent);
                    finish();
                    break;
            }
        }

        @Override
        public void onComplete()
        {
            // プログレスの非表示
            hideProgress();
        }
    }

    /**
     * Carries the SKU details that checkout found, so the billing flow is launched for that
     * product once the API answers.
     */
    private class CheckoutResponse implements ApiResponse
    {
        SkuDetails skuDetails;

        CheckoutResponse(SkuDetails skuDetails)
        {
            this.skuDetails = skuDetails;
        }

        /**
         * The payload is stored before launchBillingFlow because onPurchasesUpdated and
         * cancelPurchase read it back under the same key.
         */
        @Override
        public void onSuccess(AbstractCallPojo pojo)
        {
            // キャスト
            CheckoutCallPojo result = (CheckoutCallPojo)pojo;

            // Payloadの保持
            payloadStore.put("Payload_" + selectedPoint.productId, result.payload);

            // BillingFlowParamsの作成
            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
            builder.setSkuDetails(this.skuDetails);
            BillingFlowParams flowParams = builder.build();

            // 購入操作の開始
            billingClient.launchBillingFlow(activity, flowParams);
        }

        @Override
        public void onFailure()
        {
            // Toast表示
            Toast.makeText(MirazoActivity.sApp, R.string.label_error_api_failure1, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(AbstractCallPojo pojo)
        {
            // ステータスコード
            Intent intent;
            // As in PointsResponse, 403 and 503 open the forbidden or the maintenance screen, and
            // every error code, those two included, is then logged with its message.
            switch (pojo.statusCode) {

                case 403:
                    intent = new Intent(MirazoActivity.sApp, ForbiddenActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case 503:
                    intent = new Intent(MirazoActivity.sApp, MaintenanceActivity.class);
                    startActivity(intent);
                    finish();
                    break;
            }

            // イベントログ
            MirazoActivity.sApp.getLog().e("Failure to Api call by Checkout", String.format("[ Status Code - %s : Message - %s ]", pojo.statusCode, pojo.message));
        }

        @Override
        public void onComplete()
        {
            // クリック可
            clickable = true;

            // プログレスの非表示
            hideProgress();
        }
    }

    /**
     * Handles the cancel API reply; the payload cleanup and the selection reset happen in
     * onComplete.
     */
    private class CancelResponse implements ApiResponse
    {
        @Override
        public void onSuccess(AbstractCallPojo pojo)
        {
            // キャスト
            CancelCallPojo result = (CancelCallPojo)pojo;
        }

        @Override
        public void onFailure()
        {
            // Toast表示
            Toast.makeText(MirazoActivity.sApp, R.string.label_error_api_failure2, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(AbstractCallPojo pojo)
        {
            // ステータスコード
            Intent intent;
            // 403 and 503 leave for the forbidden or maintenance screen, and every error is logged
            // afterwards.
            switch (pojo.statusCode) {

                case 403:
                    intent = new Intent(MirazoActivity.sApp, ForbiddenActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case 503:
                    intent = new Intent(MirazoActivity.sApp, MaintenanceActivity.class);
                    startActivity(intent);
                    finish();
                    break;
            }

            // イベントログ
            MirazoActivity.sApp.getLog().e("Failure to Api call by Cancel", String.format("[ Status Code - %s : Message - %s ]", pojo.statusCode, pojo.message));
        }

        @Override
        public void onComplete()
        {
            // Any exception from building the key or removing it, for example when selectedPoint
            // is already null, is logged so that the resets below still run.
            try {
                // Payloadの削除
                payloadStore.remove("Payload_" + selectedPoint.productId);
            } catch (Exception ignore) {
                // イベントログ
                MirazoActivity.sApp.getLog().e(String.format(Locale.ENGLISH, "Failure to Cancel Purchase : %s", ignore.getMessage()));
            }

            // selectionを解除し、クリック可の状態に設定する
            selectedPoint = null;
            clickable = true;

            // プログレスの非表示
            hideProgress();
        }
    }

    /** BroadcastReceiver **/
    private BroadcastReceiver pointsReceiver = new BroadcastReceiver() {
        // Handles "PURCHASES_ACTION" broadcasts by showing the int extra as the new balance,
        // formatted as in PointsResponse; a missing extra shows 0.
        @Override
        public void onReceive(Context context, Intent intent) {
            // ポイントの表示
            NumberFormat numberFormat = NumberFormat.getNumberInstance();
            mPoint.setText(numberFormat.format(intent.getIntExtra("PurchasesServicesResultPoint", 0)));
        }
    };
}
