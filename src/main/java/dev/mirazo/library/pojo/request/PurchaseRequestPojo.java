package dev.mirazo.library.pojo.request;

import h.d0;
import h.y;

import java.util.HashMap;
import java.util.Map;

/**
 * Multipart body with an order id and token; not final so bulk purchases can extend it.
 */
public class PurchaseRequestPojo extends AbstractRequestPojo {
    private String mOrderId = null;
    private String mOrderToken = null;

    @Override
    public Map<String, d0> createPartMap() {
        // Returns a new mutable map each call, which subclasses add their fields to.
        HashMap<String, d0> map = new HashMap<>();

        map.put("order_id", d0.d(mOrderId, y.g("multipart/form-data")));
        map.put("order_token", d0.d(mOrderToken, y.g("multipart/form-data")));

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
