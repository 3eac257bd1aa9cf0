/*
 * Stand-in for Google Play Billing (com.android.billingclient.api), which needs Google Play services
 * and no registry serves: the callback of BillingClient.startConnection.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
