/*
 * Sends a list of purchases to the server one call at a time, then consumes each one the server
 * accepts or answers with 409. startAction turns each Purchase into its original JSON so the list
 * can travel in the service intent. onHandleIntent rebuilds the purchases and connects a
 * BillingClient, and once setup succeeds, one delayPurchase call goes out per purchase that has a
 * token. Each call gets a response object holding its own request, and a successful reply also
 * broadcasts the reply's point value. The purchase list and billing client are fields shared by
 * the intent handler and these callbacks.
 */
package dev.mirazo.library.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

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
    /**
     * Built in initBilling and later used by the response callbacks to consume tokens. Those
     * callbacks follow delayPurchase, which runs only after setup, so the client is set by then.
     */
    private BillingClient                 mBillingClient;
    /**
     * Filled in onHandleIntent and read in the setup callback. It holds only purchases whose JSON
     * parsed.
     */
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
        // pPurchases must be non-null. An empty list returns without starting the service.
        if ( pPurchases.size() > 0 ) {
            ArrayList<String> lServicePurchases = new ArrayList<>();
            for ( Purchase lPurchase : pPurchases ) {
                // The original JSON string is what onHandleIntent turns back into a Purchase,
                // which lets the list fit in a string-list extra.
                lServicePurchases.add( lPurchase.getOriginalJson() );
            }
            Intent  lServiceIntent = new Intent( pContext, BulksPurchasesService.class );
            lServiceIntent.putExtra( "BulksPurchasesServicePurchasesList", lServicePurchases );
            pContext.startService( lServiceIntent );
        }
    }

    @Override
    protected void onHandleIntent( Intent pIntent) {
        if ( pIntent != null ) {
            mApp        = ( MirazoApplication ) getApplication();
            mApiManager = new MirazoApiManager( mApp );
            mPurchases  = new ArrayList<>();
            ArrayList<String> lServicePurchases;
            lServicePurchases = pIntent.getStringArrayListExtra( "BulksPurchasesServicePurchasesList" );
            for ( String lServicePurchase : lServicePurchases ) {
                try {
                    // Rebuilds the purchase from its JSON, with a random UUID string as the
                    // signature argument. A string that fails to parse is printed and skipped, so
                    // three strings with one bad give two purchases.
                    Purchase lPurchase = new Purchase( lServicePurchase, UUID.randomUUID().toString() );
                    mPurchases.add( lPurchase );
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // If no string parsed, no billing connection is opened.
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
        BillingClient.Builder builder = BillingClient.newBuilder(this);
        // This client only consumes and never launches a purchase flow, so purchase updates are
        // ignored.
        builder.setListener( new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated( BillingResult billingResult, List<Purchase> purchases) {
                // Do is Not Required Here
            }
        } );
        builder.enablePendingPurchases();
        mBillingClient = builder.build();
        mBillingClient.startConnection( new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished( BillingResult billingResult) {
                // 0 is the billing library's OK response code. Any other code logs the code and
                // reports no purchase.
                if ( billingResult.getResponseCode() == 0 ) {
                    mApp.getLog().i( "Purchases Data", true );
                    for ( Purchase lPurchase: mPurchases ) {
                        // A purchase without a token is logged and skipped, because the token is
                        // both sent to the server and needed to consume.
                        if ( lPurchase.getPurchaseToken() != null ) {
                            mApp.getLog().i( lPurchase.toString(), true );
                            // The formatter is local to each purchase. getPurchaseTime is epoch
                            // milliseconds, written in the device's default time zone as
                            // year/month/day hour:minute:second.
                            SimpleDateFormat lFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPANESE);
                            BulksPurchaseRequestPojo lDelayPurchaseRequest = new BulksPurchaseRequestPojo();
                            lDelayPurchaseRequest.setOrderId( lPurchase.getOrderId() );
                            lDelayPurchaseRequest.setOrderToken( lPurchase.getPurchaseToken() );
                            lDelayPurchaseRequest.setProductId( lPurchase.getSku() );
                            lDelayPurchaseRequest.setPurchaseTime( lFormat.format( lPurchase.getPurchaseTime() ) );
                            // The event parameters copy the request values, so the log records
                            // what is sent.
                            JsonObject eventParams = new JsonObject();
                            eventParams.addProperty("OrderId", lDelayPurchaseRequest.getOrderId() );
                            eventParams.addProperty("PurchaseToken", lDelayPurchaseRequest.getOrderToken() );
                            eventParams.addProperty("PurchaseToken", lDelayPurchaseRequest.getOrderToken() );
                            eventParams.addProperty("ProductId", lDelayPurchaseRequest.getProductId() );
                            eventParams.addProperty("PurchaseTime", lDelayPurchaseRequest.getPurchaseTime() );
                            mApp.getLog().act( "Delay Purchase", eventParams, true );
                            // Each call gets its own response object holding this request. That
                            // way the callback consumes the matching token even when replies
                            // arrive out of order.
                            mApiManager.delayPurchase( lDelayPurchaseRequest, new DelayPurchaseResponse( lDelayPurchaseRequest ) );
                        } else {
                            mApp.getLog().e("Billing Setup Finished Failure by Purchase Token is NULL", true);
                        }
                    }
                } else {
                    mApp.getLog().e( String.format( "Billing Setup Finished Failure [ Response Code - %s ]", billingResult.getResponseCode() ), true );
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Do is Not Required Here
            }
        });
    }

    /**
     * Only logs the consume result together with the order it belongs to, and nothing is retried
     * here.
     */
    private class ApiConsumeResponseListener implements ConsumeResponseListener {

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
        public void onConsumeResponse ( BillingResult billingResult, String purchaseToken) {
            if ( billingResult.getResponseCode() == 0 ) {
                mApp.getLog().i( String.format( "Consume Response Success [ Order Id - %s : Order Token - %s : Purchase Token - %s ]", mDelayPurchaseRequest.getOrderId(), mDelayPurchaseRequest.getOrderToken(), purchaseToken ), true );
            } else {
                mApp.getLog().e( String.format( "Consume Response Failure [ Order Id - %s : Order Token - %s : Purchase Token - %s : Response Code - %s ]", mDelayPurchaseRequest.getOrderId(), mDelayPurchaseRequest.getOrderToken(), purchaseToken, billingResult.getResponseCode() ), true );
            }
        }
    }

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
            // Consuming happens only after the server has accepted the purchase, so a purchase the
            // server did not accept stays unconsumed with the billing library.
            ConsumeParams.Builder eConsumeParamsBuilder = ConsumeParams.newBuilder();
            eConsumeParamsBuilder.setPurchaseToken( mDelayPurchaseRequest.getOrderToken() );
            ConsumeParams eConsumeParams = eConsumeParamsBuilder.build();
            mBillingClient.consumeAsync( eConsumeParams, new ApiConsumeResponseListener( mDelayPurchaseRequest) );
            // The cast holds because this callback is tied to delayPurchase. The point value is
            // broadcast under the PURCHASES_ACTION action.
            BulksPurchaseCallPojo lResultPojo = ( BulksPurchaseCallPojo ) pCallPojo;
            Intent lDoneIntent = new Intent( "PURCHASES_ACTION" );
            lDoneIntent.putExtra( "PurchasesServicesResultPoint", lResultPojo.point );
            sendBroadcast( lDoneIntent );
        }

        @Override
        public void onError(AbstractCallPojo pCallPojo) {
            // 409 Conflict is treated like acceptance, so the token is consumed anyway. Any other
            // error leaves the purchase unconsumed and sends no broadcast.
            if ( pCallPojo.statusCode == 409 ) {
                ConsumeParams.Builder eConsumeParamsBuilder = ConsumeParams.newBuilder();
                eConsumeParamsBuilder.setPurchaseToken( mDelayPurchaseRequest.getOrderToken() );
                ConsumeParams eConsumeParams = eConsumeParamsBuilder.build();
                mBillingClient.consumeAsync( eConsumeParams, new ApiConsumeResponseListener( mDelayPurchaseRequest ) );
            }
        }

        /**
         * A transport failure neither consumes nor broadcasts, so the purchase stays as it was.
         */
        @Override
        public void onFailure() { }

        @Override
        public void onComplete() { }
    }
}
