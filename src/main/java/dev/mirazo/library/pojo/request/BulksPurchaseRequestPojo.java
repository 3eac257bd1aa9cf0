/*
 * Extends the purchase form with product_id and purchase_time parts. It takes the order_id and
 * order_token map built by the parent and adds two more entries, giving four multipart form fields
 * in all.
 */
package dev.mirazo.library.pojo.request;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import java.util.Map;

public final class BulksPurchaseRequestPojo extends PurchaseRequestPojo {
    private String mProductId = null;
    private String mPurchaseTime = null;

    @Override
    public final Map<String, RequestBody> createPartMap() {
        // The parent builds a new HashMap on each call, so the two puts below change only this
        // call's map.
        Map<String, RequestBody> map = super.createPartMap();

        map.put("product_id", RequestBody.create(MediaType.parse("multipart/form-data"), mProductId));
        map.put("purchase_time", RequestBody.create(MediaType.parse("multipart/form-data"), mPurchaseTime));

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
