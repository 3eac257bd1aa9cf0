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
import dev.mirazo.library.pojo.call.PurchaseCallPojo;
import dev.mirazo.library.pojo.request.PurchaseRequestPojo;

import java.util.List;

/**
 * 購入処理をAPIトランザクションに繋げるためのクラス
 * Class to connect the purchase process to the API transaction
 */
public class PurchasesService extends IntentService {

    /**
     * Set in onHandleIntent and read by the billing and response callbacks; one purchase per
     * intent.
     */
    private MirazoApplication  mApp;
    private MirazoApiManager   mApiManager;
    private PurchaseRequestPojo mPurchaseRequest;
    private b_2                 mBillingClient;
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
        // The three extra keys must match the ones read in onHandleIntent.
        Intent  lServiceIntent = new Intent( pContext, PurchasesService.class );
        lServiceIntent.putExtra( "PurchasesServicesPayload", pPayload );
        lServiceIntent.putExtra( "PurchasesServicesOrderId", pOrderId );
        lServiceIntent.putExtra( "PurchasesServicesOrderToken", pPurchaseToken );
        pContext.startService( lServiceIntent );
    }

    @Override
    protected void onHandleIntent( Intent pIntent) {
        // A null redelivered intent is ignored.
        if ( pIntent != null ) {
            mApp        = ( MirazoApplication ) getApplication();
            mApiManager = new MirazoApiManager( mApp );

            mPurchaseRequest    = new PurchaseRequestPojo();
            // Missing extras become null fields and are sent on unchanged.
            mPurchaseRequest.setOrderId( pIntent.getStringExtra( "PurchasesServicesOrderId" ) );
            mPurchaseRequest.setOrderToken( pIntent.getStringExtra( "PurchasesServicesOrderToken" ) );
            mPayload            = pIntent.getStringExtra( "PurchasesServicesPayload" );
            mApp.getLog().i( String.format( "Purchase Service [ Order Id - %s : Purchase Token - %s ]", mPurchaseRequest.getOrderId(), mPurchaseRequest.getOrderToken() ), true );

            // The purchase call waits for billing setup so the consume step in the response has a
            // ready client.
            initBilling();
        }
    }

    /**
     * 課金クラスを初期化します
     * Initialize the BillingClient class
     */
    private void initBilling() {
        b_2.a_2 builder = b_2.e( this );
        builder.c( new i_2() {

            @Override
            public void onPurchasesUpdated( f_2 billingResult, List<Purchase> purchases ) {
                // Do is Not Required Here
            }
        });
        builder.b();
        mBillingClient = builder.a();
        mBillingClient.h( new d_2() {

            @Override
            public void onBillingSetupFinished( f_2 billingResult ) {
                // Code 0 is success; otherwise the purchase is only logged, and no server call or
                // consume happens.
                if ( billingResult.a() == 0 ) {
                    l_2 eventParams = new l_2();
                    eventParams.j( "OrderId", mPurchaseRequest.getOrderId() );
                    eventParams.j( "PurchaseToken", mPurchaseRequest.getOrderToken() );
                    mApp.getLog().act( "Purchase", eventParams, true );
                    // The payload picks the payment path segment in the API call.
                    mApiManager.purchase( mPayload, mPurchaseRequest, new PurchaseResponse() );
                } else {
                    mApp.getLog().e( String.format( "Billing Setup Finished Failure [ Order Id - %s : Purchase Token - %s : Response Code - %s ]", mPurchaseRequest.getOrderId(), mPurchaseRequest.getOrderToken(), billingResult.a() ), true );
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
            // Consume happens only after the server records the purchase, keeping it unconsumed if
            // that call fails.
            g_2.a_2 eConsumeParamsBuilder = g_2.b();
            eConsumeParamsBuilder.b( mPurchaseRequest.getOrderToken() );
            g_2 eConsumeParams = eConsumeParamsBuilder.a();
            mBillingClient.a( eConsumeParams, new ApiConsumeResponseListener() );
            PurchaseCallPojo lResultPojo = ( PurchaseCallPojo ) pCallPojo;
            // Listeners for PURCHASES_ACTION read the granted point value under
            // PurchasesServicesResultPoint.
            Intent lDoneIntent = new Intent( "PURCHASES_ACTION" );
            lDoneIntent.putExtra( "PurchasesServicesResultPoint", lResultPojo.point );
            sendBroadcast( lDoneIntent );
        }

        @Override
        public void onError( AbstractCallPojo pCallPojo) {
            // 409 counts as already recorded: consume without broadcasting points; other errors
            // leave the purchase for a later bulk run.
            if ( pCallPojo.statusCode == 409 ) {
                g_2.a_2 eConsumeParamsBuilder = g_2.b();
                eConsumeParamsBuilder.b( mPurchaseRequest.getOrderToken() );
                g_2 eConsumeParams = eConsumeParamsBuilder.a();
                mBillingClient.a( eConsumeParams, new ApiConsumeResponseListener() );
            }
        }

        @Override
        public void onFailure() { }

        @Override
        public void onComplete() { }
    }

    /**
     * Logs the result against the order fields held by the service.
     */
    private class ApiConsumeResponseListener implements h_2 {

        @Override
        public void onConsumeResponse( f_2 billingResult, String purchaseToken ) {
            if ( billingResult.a() == 0 ) {
                mApp.getLog().i( String.format( "Consume Response Success [ Order Id - %s : Order Token - %s : Purchase Token - %s ]", mPurchaseRequest.getOrderId(), mPurchaseRequest.getOrderToken(), purchaseToken ), true );
            } else {
                mApp.getLog().e( String.format( "Consume Response Failure [ Order Id - %s : Order Token - %s : Purchase Token - %s : Response Code - %s ]", mPurchaseRequest.getOrderId(), mPurchaseRequest.getOrderToken(), purchaseToken, billingResult.a() ), true );
            }
        }
    }
}
