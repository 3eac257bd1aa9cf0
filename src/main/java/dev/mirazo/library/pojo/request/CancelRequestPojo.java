package dev.mirazo.library.pojo.request;

import h.d0;
import h.y;

import java.util.HashMap;
import java.util.Map;

/**
 * Carries only a method override field, so the request acts as a DELETE.
 */
public final class CancelRequestPojo extends AbstractRequestPojo {
    @Override
    public final Map<String, d0> createPartMap() {
        HashMap<String, d0> map = new HashMap<>();

        // The verb goes in a form field rather than the HTTP method itself.
        map.put("_method", d0.d("DELETE", y.g("multipart/form-data")));

        return map;
    }
}
