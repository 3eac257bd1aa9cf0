/*
 * Reports one completed purchase to the server and then consumes it with the billing library.
 * startAction packs the payload, order id and purchase token into string extras. onHandleIntent
 * copies them into fields, and initBilling connects a BillingClient whose setup callback sends the
 * purchase call. The response callback consumes the token on success or on a 409 reply, and on
 * success it also broadcasts the reply's point value. The request, payload and billing client are
 * fields read by these steps, so they are set before the connection starts.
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
import dev.mirazo.library.pojo.call.PurchaseCallPojo;
import dev.mirazo.library.pojo.request.PurchaseRequestPojo;

import java.util.List;

/**
 * 購入処理をAPIトランザクションに繋げるためのクラス
 * Class to connect the purchase process to the API transaction
 */
public class PurchasesService extends IntentService {

    private MirazoApplication  mApp;
    private MirazoApiManager   mApiManager;
    /**
     * Holds the order id and token from the intent. Every later step, including the consume logs,
     * reads them from here.
     */
    private PurchaseRequestPojo mPurchaseRequest;
    private BillingClient                 mBillingClient;
    /**
     * Path value handed to the purchase call unchanged.
     */
    private String              mPayload;

    /**
     * Constructor @ Compulsion
     */
    public PurchasesService() { super("PurchasesService"); }

    /**
     * 購入時のAPIトランザクションを実行します
     * Execute API transactions at the time of purchase
     */
    public static void startAction( Context pContext, String pPayload, String pOrderId, String pPurchaseToken ) {
        // All three values travel as string extras, and none is checked here, so a null becomes a
        // null extra.
        Intent  lServiceIntent = new Intent( pContext, PurchasesService.class );
        lServiceIntent.putExtra( "PurchasesServicesPayload", pPayload );
        lServiceIntent.putExtra( "PurchasesServicesOrderId", pOrderId );
        lServiceIntent.putExtra( "PurchasesServicesOrderToken", pPurchaseToken );
        pContext.startService( lServiceIntent );
    }

    @Override
    protected void onHandleIntent( Intent pIntent) {
        if ( pIntent != null ) {
            mApp        = ( MirazoApplication ) getApplication();
            mApiManager = new MirazoApiManager( mApp );

            mPurchaseRequest    = new PurchaseRequestPojo();
            // The purchase token is stored as the order token, which is later both sent to the
            // server and used to consume.
            mPurchaseRequest.setOrderId( pIntent.getStringExtra( "PurchasesServicesOrderId" ) );
            mPurchaseRequest.setOrderToken( pIntent.getStringExtra( "PurchasesServicesOrderToken" ) );
            mPayload            = pIntent.getStringExtra( "PurchasesServicesPayload" );
            mApp.getLog().i( String.format( "Purchase Service [ Order Id - %s : Purchase Token - %s ]", mPurchaseRequest.getOrderId(), mPurchaseRequest.getOrderToken() ), true );

            // The API call waits until billing setup succeeds, so the purchase is only reported
            // once a client exists to consume it.
            initBilling();
        }
    }

    /**
     * 課金クラスを初期化します
     * Initialize the BillingClient class
     */
    private void initBilling() {
        BillingClient.Builder builder = BillingClient.newBuilder( this );
        // No purchase flow runs through this client, so updates are ignored.
        builder.setListener( new PurchasesUpdatedListener() {

            @Override
            public void onPurchasesUpdated( BillingResult billingResult, List<Purchase> purchases ) {
                // Do is Not Required Here
            }
        });
        builder.enablePendingPurchases();
        mBillingClient = builder.build();
        mBillingClient.startConnection( new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished( BillingResult billingResult ) {
                // 0 is the OK response code. On any other code the purchase is only logged, not
                // reported.
                if ( billingResult.getResponseCode() == 0 ) {
                    JsonObject eventParams = new JsonObject();
                    eventParams.addProperty( "OrderId", mPurchaseRequest.getOrderId() );
                    eventParams.addProperty( "PurchaseToken", mPurchaseRequest.getOrderToken() );
                    mApp.getLog().act( "Purchase", eventParams, true );
                    // One response object serves the single purchase carried by this intent.
                    mApiManager.purchase( mPayload, mPurchaseRequest, new PurchaseResponse() );
                } else {
                    mApp.getLog().e( String.format( "Billing Setup Finished Failure [ Order Id - %s : Purchase Token - %s : Response Code - %s ]", mPurchaseRequest.getOrderId(), mPurchaseRequest.getOrderToken(), billingResult.getResponseCode() ), true );
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Do is Not Required Here
            }
        });
    }

    private class PurchaseResponse implements ApiResponse {

        @Override
        public void onSuccess( AbstractCallPojo pCallPojo) {
            ConsumeParams.Builder eConsumeParamsBuilder = ConsumeParams.newBuilder();
            // Consuming follows server acceptance, so a purchase the server did not accept stays
            // unconsumed.
            eConsumeParamsBuilder.setPurchaseToken( mPurchaseRequest.getOrderToken() );
            ConsumeParams eConsumeParams = eConsumeParamsBuilder.build();
            mBillingClient.consumeAsync( eConsumeParams, new ApiConsumeResponseListener() );
            // The cast holds because this callback is tied to purchase. The point value is
            // broadcast as PURCHASES_ACTION.
            PurchaseCallPojo lResultPojo = ( PurchaseCallPojo ) pCallPojo;
            Intent lDoneIntent = new Intent( "PURCHASES_ACTION" );
            lDoneIntent.putExtra( "PurchasesServicesResultPoint", lResultPojo.point );
            sendBroadcast( lDoneIntent );
        }

        @Override
        public void onError( AbstractCallPojo pCallPojo) {
            // 409 Conflict is treated as the server already having this order, so the token is
            // consumed too. Other errors leave it unconsumed.
            if ( pCallPojo.statusCode == 409 ) {
                ConsumeParams.Builder eConsumeParamsBuilder = ConsumeParams.newBuilder();
                eConsumeParamsBuilder.setPurchaseToken( mPurchaseRequest.getOrderToken() );
                ConsumeParams eConsumeParams = eConsumeParamsBuilder.build();
                mBillingClient.consumeAsync( eConsumeParams, new ApiConsumeResponseListener() );
            }
        }

        /**
         * A transport failure does nothing, so the purchase stays unconsumed.
         */
        @Override
        public void onFailure() { }

        @Override
        public void onComplete() { }
    }

    /**
     * Takes no constructor argument and reads the order from the shared mPurchaseRequest field. It
     * only logs the result.
     */
    private class ApiConsumeResponseListener implements ConsumeResponseListener {

        @Override
        public void onConsumeResponse( BillingResult billingResult, String purchaseToken ) {
            if ( billingResult.getResponseCode() == 0 ) {
                mApp.getLog().i( String.format( "Consume Response Success [ Order Id - %s : Order Token - %s : Purchase Token - %s ]", mPurchaseRequest.getOrderId(), mPurchaseRequest.getOrderToken(), purchaseToken ), true );
            } else {
                mApp.getLog().e( String.format( "Consume Response Failure [ Order Id - %s : Order Token - %s : Purchase Token - %s : Response Code - %s ]", mPurchaseRequest.getOrderId(), mPurchaseRequest.getOrderToken(), purchaseToken, billingResult.getResponseCode() ), true );
            }
        }
    }
}
