/*
 * Query for chat messages whose only parameter is a key, stored in mRequestKey but sent as
 * result_key.
 */
package dev.mirazo.library.pojo.request;

import java.util.HashMap;
import java.util.Map;

public final class SearchChatMessagesRequestPojo extends AbstractRequestPojo {
    private String mRequestKey;

    // --------------------------------------------------
    // Override
    // --------------------------------------------------

    @Override
    public final Map<String, String> createQueryMap() {
        HashMap<String, String> map = new HashMap<>();

        // With no key set, the returned map is empty, not null; for example, setRequestKey("abc")
        // gives {result_key=abc}.
        if (mRequestKey != null) {
            map.put("result_key", mRequestKey);
        }

        return map;
    }

    // --------------------------------------------------
    // Getter
    // --------------------------------------------------

    public final String getRequestKey() {
        return mRequestKey;
    }

    // --------------------------------------------------
    // Setter
    // --------------------------------------------------

    public final void setRequestKey(String requestKey) {
        this.mRequestKey = requestKey;
    }
}
