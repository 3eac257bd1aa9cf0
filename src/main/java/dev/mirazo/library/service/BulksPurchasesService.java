package dev.mirazo.library.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import c.d.c.l_2;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.b_2;
import com.android.billingclient.api.d_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.g_2;
import com.android.billingclient.api.h_2;
import com.android.billingclient.api.i_2;

import dev.mirazo.library.MirazoApplication;
import dev.mirazo.library.interfaces.ApiResponse;
import dev.mirazo.library.manager.MirazoApiManager;
import dev.mirazo.library.pojo.call.AbstractCallPojo;
import dev.mirazo.library.pojo.call.BulksPurchaseCallPojo;
import dev.mirazo.library.pojo.request.BulksPurchaseRequestPojo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;

/**
 * 未処理の購入をサーバーに一括で通知するためのクラス
 * Class to notify the server of unprocessed purchases in bulk
 */
public class BulksPurchasesService extends IntentService {

    private MirazoApplication  mApp;
    private MirazoApiManager   mApiManager;
    private b_2                 mBillingClient;
    private List<Purchase>      mPurchases;

    /**
     * Constructor @ Compulsion
     */
    public BulksPurchasesService() { super("BulksPurchasesService"); }

    /**
     * 未処理の購入についてAPIトランザクションを実行します
     * Execute API transactions for unprocessed purchases
     */
    public static void startAction( Context pContext, List<Purchase> pPurchases ) {
        // An empty list starts no service; a null list throws here.
        if ( pPurchases.size() > 0 ) {
            ArrayList<String> lServicePurchases = new ArrayList<>();
            for ( Purchase lPurchase : pPurchases ) {
                // Only each purchase's b() string goes into the intent, and onHandleIntent
                // rebuilds Purchase objects from it.
                lServicePurchases.add( lPurchase.b() );
            }
            Intent  lServiceIntent = new Intent( pContext, BulksPurchasesService.class );
            // The list key must match the one read in onHandleIntent.
            lServiceIntent.putExtra( "BulksPurchasesServicePurchasesList", lServicePurchases );
            pContext.startService( lServiceIntent );
        }
    }

    @Override
    protected void onHandleIntent( Intent pIntent) {
        // IntentService may pass a null intent when restarted, so that case is skipped.
        if ( pIntent != null ) {
            mApp        = ( MirazoApplication ) getApplication();
            mApiManager = new MirazoApiManager( mApp );
            mPurchases  = new ArrayList<>();
            ArrayList<String> lServicePurchases;
            lServicePurchases = pIntent.getStringArrayListExtra( "BulksPurchasesServicePurchasesList" );
            // Throws if the extra is missing, since getStringArrayListExtra then returns null.
            for ( String lServicePurchase : lServicePurchases ) {
                try {
                    // A random UUID goes in as the second constructor argument, so the rebuilt
                    // object does not carry the original value for that argument.
                    Purchase lPurchase = new Purchase( lServicePurchase, UUID.randomUUID().toString() );
                    mPurchases.add( lPurchase );
                } catch (JSONException e) {
                    // An entry that fails to parse is dropped, and the rest carry on.
                    e.printStackTrace();
                }
            }
            // Billing is only set up when at least one purchase was rebuilt.
            if ( mPurchases.size() > 0 ) {
                mApp.getLog().i( "Bulks Purchases Service", true );
                initBilling();
            }
        }
    }

    /**
     * 課金クラスを初期化します
     * Initialize the BillingClient class
     */
    private void initBilling() {
        b_2.a_2 builder = b_2.e(this);
        builder.c( new i_2() {
            @Override
            public void onPurchasesUpdated( f_2 billingResult, List<Purchase> purchases) {
                // Do is Not Required Here
            }
        } );
        // Called on the builder before build; the chained a() then creates the client.
        builder.b();
        mBillingClient = builder.a();
        // Setup is asynchronous; all server calls for the batch start from this callback.
        mBillingClient.h( new d_2() {
            @Override
            public void onBillingSetupFinished( f_2 billingResult) {
                // Response code 0 is success; any other code skips the whole batch.
                if ( billingResult.a() == 0 ) {
                    mApp.getLog().i( "Purchases Data", true );
                    for ( Purchase lPurchase: mPurchases ) {
                        // A purchase without d() has nothing to consume later, so it is logged and
                        // skipped.
                        if ( lPurchase.d() != null ) {
                            mApp.getLog().i( lPurchase.toString(), true );
                            // Purchase time is formatted as "yyyy/MM/dd HH:mm:ss", for example
                            // "2000/01/02 03:04:05", in the device time zone.
                            SimpleDateFormat lFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPANESE);
                            BulksPurchaseRequestPojo lDelayPurchaseRequest = new BulksPurchaseRequestPojo();
                            lDelayPurchaseRequest.setOrderId( lPurchase.a() );
                            lDelayPurchaseRequest.setOrderToken( lPurchase.d() );
                            lDelayPurchaseRequest.setProductId( lPurchase.f() );
                            lDelayPurchaseRequest.setPurchaseTime( lFormat.format( lPurchase.c() ) );
                            l_2 eventParams = new l_2();
                            eventParams.j("OrderId", lDelayPurchaseRequest.getOrderId() );
                            eventParams.j("PurchaseToken", lDelayPurchaseRequest.getOrderToken() );
                            // The same key is set twice with the same value, so the second call
                            // leaves the event unchanged.
                            eventParams.j("PurchaseToken", lDelayPurchaseRequest.getOrderToken() );
                            eventParams.j("ProductId", lDelayPurchaseRequest.getProductId() );
                            eventParams.j("PurchaseTime", lDelayPurchaseRequest.getPurchaseTime() );
                            mApp.getLog().act( "Delay Purchase", eventParams, true );
                            // One API call per purchase; each response keeps its own request so
                            // consuming targets the right token.
                            mApiManager.delayPurchase( lDelayPurchaseRequest, new DelayPurchaseResponse( lDelayPurchaseRequest ) );
                        } else {
                            mApp.getLog().e("Billing Setup Finished Failure by Purchase Token is NULL", true);
                        }
                    }
                } else {
                    mApp.getLog().e( String.format( "Billing Setup Finished Failure [ Response Code - %s ]", billingResult.a() ), true );
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Do is Not Required Here
            }
        });
    }

    /**
     * Only logs the consume result for the order it holds; it never retries.
     */
    private class ApiConsumeResponseListener implements h_2 {

        BulksPurchaseRequestPojo mDelayPurchaseRequest;

        /**
         * Constructor
         *
         * @param pBulksPurchaseRequest 未処理購入の請求情報
         */
        ApiConsumeResponseListener( BulksPurchaseRequestPojo pBulksPurchaseRequest ) {
            super();
            mDelayPurchaseRequest = pBulksPurchaseRequest;
        }

        @Override
        public void onConsumeResponse ( f_2 billingResult, String purchaseToken) {
            if ( billingResult.a() == 0 ) {
                mApp.getLog().i( String.format( "Consume Response Success [ Order Id - %s : Order Token - %s : Purchase Token - %s ]", mDelayPurchaseRequest.getOrderId(), mDelayPurchaseRequest.getOrderToken(), purchaseToken ), true );
            } else {
                mApp.getLog().e( String.format( "Consume Response Failure [ Order Id - %s : Order Token - %s : Purchase Token - %s : Response Code - %s ]", mDelayPurchaseRequest.getOrderId(), mDelayPurchaseRequest.getOrderToken(), purchaseToken, billingResult.a() ), true );
            }
        }
    }

    /**
     * Consumes on the server's success or on 409, so the purchase is not reported again.
     */
    private class DelayPurchaseResponse implements ApiResponse {

        BulksPurchaseRequestPojo mDelayPurchaseRequest;

        /**
         * Constructor
         *
         * @param pBulksPurchaseRequest 未処理購入の請求情報
         */
        DelayPurchaseResponse( BulksPurchaseRequestPojo pBulksPurchaseRequest ) {
            super();
            mDelayPurchaseRequest = pBulksPurchaseRequest;
        }

        @Override
        public void onSuccess(AbstractCallPojo pCallPojo) {
            // The purchase is consumed only after the server confirms, so a failed call leaves it
            // pending for the next bulk run.
            g_2.a_2 eConsumeParamsBuilder = g_2.b();
            eConsumeParamsBuilder.b( mDelayPurchaseRequest.getOrderToken() );
            g_2 eConsumeParams = eConsumeParamsBuilder.a();
            // Uses the client built in initBilling; this callback runs only after setup has
            // finished.
            mBillingClient.a( eConsumeParams, new ApiConsumeResponseListener( mDelayPurchaseRequest) );
            BulksPurchaseCallPojo lResultPojo = ( BulksPurchaseCallPojo ) pCallPojo;
            Intent lDoneIntent = new Intent( "PURCHASES_ACTION" );
            // Each successful purchase sends its own PURCHASES_ACTION broadcast with the point
            // value from the server.
            lDoneIntent.putExtra( "PurchasesServicesResultPoint", lResultPojo.point );
            sendBroadcast( lDoneIntent );
        }

        @Override
        public void onError(AbstractCallPojo pCallPojo) {
            // 409 is treated as already recorded, so it is consumed without a broadcast; other
            // errors leave it unconsumed.
            if ( pCallPojo.statusCode == 409 ) {
                g_2.a_2 eConsumeParamsBuilder = g_2.b();
                eConsumeParamsBuilder.b( mDelayPurchaseRequest.getOrderToken() );
                g_2 eConsumeParams = eConsumeParamsBuilder.a();
                mBillingClient.a( eConsumeParams, new ApiConsumeResponseListener( mDelayPurchaseRequest ) );
            }
        }

        @Override
        public void onFailure() { }

        @Override
        public void onComplete() { }
    }
}
