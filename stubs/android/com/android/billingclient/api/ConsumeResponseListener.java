/*
 * Stand-in for Google Play Billing (com.android.billingclient.api), which needs Google Play services
 * and no registry serves: the callback of BillingClient.consumeAsync.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {

    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
