/*
 * Registers a push id: createPartMap sends the id as a multipart field, together with a _method
 * field holding PUT.
 */
package dev.mirazo.library.pojo.request;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import java.util.HashMap;
import java.util.Map;

public final class RegisterPushIdRequestPojo extends AbstractRequestPojo {
    private String id;

    // --------------------------------------------------
    // Override
    // --------------------------------------------------

    @Override
    public final Map<String, RequestBody> createPartMap() {
        HashMap<String, RequestBody> map = new HashMap<>();

        // id should be set first, because it is passed to RequestBody.create without a check.
        map.put("id", RequestBody.create(MediaType.parse("multipart/form-data"), id));
        map.put("_method", RequestBody.create(MediaType.parse("multipart/form-data"), "PUT"));

        return map;
    }

    // --------------------------------------------------
    // Getter
    // --------------------------------------------------

    public final String getId() {
        return id;
    }

    // --------------------------------------------------
    // Setter
    // --------------------------------------------------

    public final void setId(String id) {
        this.id = id;
    }
}
