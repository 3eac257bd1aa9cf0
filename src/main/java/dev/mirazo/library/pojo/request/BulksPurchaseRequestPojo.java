package dev.mirazo.library.pojo.request;

import h.d0;
import h.y;

import java.util.Map;

/**
 * Adds product and purchase time fields to the order fields of a purchase request.
 */
public final class BulksPurchaseRequestPojo extends PurchaseRequestPojo {
    private String mProductId = null;
    private String mPurchaseTime = null;

    @Override
    public final Map<String, d0> createPartMap() {
        // Relies on the parent returning a new mutable map; a null return would throw here.
        Map<String, d0> map = super.createPartMap();

        // Both fields start null and are sent as given if never set.
        map.put("product_id", d0.d(mProductId, y.g("multipart/form-data")));
        map.put("purchase_time", d0.d(mPurchaseTime, y.g("multipart/form-data")));

        return map;
    }

    public final String getProductId() {
        return mProductId;
    }

    public final String getPurchaseTime() {
        return mPurchaseTime;
    }

    public final void setProductId(String productId) {
        mProductId = productId;
    }

    public final void setPurchaseTime(String purchaseTime) {
        mPurchaseTime = purchaseTime;
    }
}
