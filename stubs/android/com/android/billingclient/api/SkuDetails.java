/*
 * Stand-in for Google Play Billing (com.android.billingclient.api), which needs Google Play services
 * and no registry serves: one product's details, read from its JSON ("productId").
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.json = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return json.optString("productId");
    }
}
