/*
 * Query for a checkout; the item id goes into the URL query under the key i.
 */
package dev.mirazo.library.pojo.request;

import java.util.HashMap;
import java.util.Map;

public final class CheckoutRequestPojo extends AbstractRequestPojo {
    private int mItemId = 0;

    @Override
    public final Map<String, String> createQueryMap() {
        HashMap<String, String> map = new HashMap<>();

        // Always added, so an id that was never set is sent as "0".
        map.put("i", String.valueOf(mItemId));

        return map;
    }

    public final int getItemId() {
        return mItemId;
    }

    public final void setItemId(int itemId) {
        mItemId = itemId;
    }
}
