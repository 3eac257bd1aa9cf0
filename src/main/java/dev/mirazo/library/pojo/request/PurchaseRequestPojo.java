/*
 * Holds an order id and token and turns them into the order_id and order_token multipart parts.
 * The class is not final, and BulksPurchaseRequestPojo extends it by adding to the map this method
 * returns.
 */
package dev.mirazo.library.pojo.request;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import java.util.HashMap;
import java.util.Map;

public class PurchaseRequestPojo extends AbstractRequestPojo {
    private String mOrderId = null;
    private String mOrderToken = null;

    @Override
    public Map<String, RequestBody> createPartMap() {
        // A new mutable HashMap on each call, which the bulk subclass adds its two fields to.
        HashMap<String, RequestBody> map = new HashMap<>();

        map.put("order_id", RequestBody.create(MediaType.parse("multipart/form-data"), mOrderId));
        map.put("order_token", RequestBody.create(MediaType.parse("multipart/form-data"), mOrderToken));

        return map;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getOrderToken() {
        return mOrderToken;
    }

    public void setOrderId(String orderId) {
        mOrderId = orderId;
    }

    public void setOrderToken(String orderToken) {
        mOrderToken = orderToken;
    }
}
