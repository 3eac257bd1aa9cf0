/*
 * Builds the body for a cancel request: a single multipart field named _method holding DELETE,
 * with no other parameters.
 */
package dev.mirazo.library.pojo.request;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import java.util.HashMap;
import java.util.Map;

public final class CancelRequestPojo extends AbstractRequestPojo {
    @Override
    public final Map<String, RequestBody> createPartMap() {
        HashMap<String, RequestBody> map = new HashMap<>();

        map.put("_method", RequestBody.create(MediaType.parse("multipart/form-data"), "DELETE"));

        return map;
    }
}
