/*
 * Query for a like search with two optional filters: a key sent as result_key and a numeric type.
 * Each filter is added only when set, so an untouched object yields an empty map.
 */
package dev.mirazo.library.pojo.request;

import java.util.HashMap;
import java.util.Map;

public final class SearchLikesRequestPojo extends AbstractRequestPojo {
    private String mRequestKey;
    private int mType = 0;

    // --------------------------------------------------
    // Override
    // --------------------------------------------------

    @Override
    public final Map<String, String> createQueryMap() {
        HashMap<String, String> map = new HashMap<>();

        if (mRequestKey != null) {
            map.put("result_key", mRequestKey);
        }

        // Only positive types are sent; 0 (the default) or a negative value leaves the parameter
        // out, while type 2 gives type=2.
        if (mType > 0) {
            map.put("type", String.valueOf(mType));
        }

        return map;
    }

    // --------------------------------------------------
    // Getter
    // --------------------------------------------------

    public final String getRequestKey() {
        return mRequestKey;
    }

    public final int getType() {
        return mType;
    }

    // --------------------------------------------------
    // Setter
    // --------------------------------------------------

    public final void setRequestKey(String requestKey) {
        this.mRequestKey = requestKey;
    }

    public final void setType(int type) {
        this.mType = type;
    }
}
