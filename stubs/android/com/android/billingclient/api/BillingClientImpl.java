/*
 * Stand-in for Google Play Billing (com.android.billingclient.api), which needs Google Play services
 * and no registry serves: a client that answers unpaid. Setup succeeds, SKU details come back for the
 * asked SKUs, every billing flow reports USER_CANCELED and no purchase is owned. Only a test's own
 * call to handInPurchases makes it pay. Results arrive on the main looper, as with the real library.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BillingClientImpl extends BillingClient {

    /** Purchases owned and not yet consumed, shared by every client as on one device. */
    private static final List<Purchase> OWNED = new ArrayList<>();

    /** Purchases the next billing flow reports as paid. */
    private static final List<Purchase> NEXT_FLOW = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    BillingClientImpl(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * Test hook, called by no app code: the given purchases become owned (queryPurchases reports them
     * until they are consumed) and the next billing flow reports them as paid.
     */
    public static void handInPurchases(List<Purchase> purchases) {
        synchronized (OWNED) {
            OWNED.addAll(purchases);
            NEXT_FLOW.clear();
            NEXT_FLOW.addAll(purchases);
        }
    }

    @Override
    public void startConnection(final BillingClientStateListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    /**
     * Does nothing, so later calls still work. The library's client is closed after this and
     * answers no more calls.
     */
    @Override
    public void endConnection() { }

    /**
     * Unlike the library, no connection is needed, and any SKU gets details holding only productId
     * and type, even one the store does not know.
     */
    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : params.getSkusList()) {
                JSONObject json = new JSONObject();
                json.put("productId", sku);
                json.put("type", params.getSkuType());
                details.add(new SkuDetails(json.toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
            }
        });
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final List<Purchase> paid;
        synchronized (OWNED) {
            paid = NEXT_FLOW.isEmpty() ? null : new ArrayList<>(NEXT_FLOW);
            NEXT_FLOW.clear();
        }
        final BillingResult result = new BillingResult(paid == null ? BillingResponseCode.USER_CANCELED : BillingResponseCode.OK);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(result, paid);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    @Override
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (OWNED) {
            return new Purchase.PurchasesResult(new ArrayList<>(OWNED));
        }
    }

    @Override
    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        boolean consumed = false;
        synchronized (OWNED) {
            for (Iterator<Purchase> it = OWNED.iterator(); it.hasNext(); ) {
                if (it.next().getPurchaseToken().equals(params.getPurchaseToken())) {
                    it.remove();
                    consumed = true;
                }
            }
        }
        final BillingResult result = new BillingResult(consumed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(result, params.getPurchaseToken());
            }
        });
    }
}
