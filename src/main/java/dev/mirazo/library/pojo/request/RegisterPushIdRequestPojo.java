package dev.mirazo.library.pojo.request;

import h.d0;
import h.y;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers a push id through a form body that acts as a PUT.
 */
public final class RegisterPushIdRequestPojo extends AbstractRequestPojo {
    private String id;

    // --------------------------------------------------
    // Override
    // --------------------------------------------------

    @Override
    public final Map<String, d0> createPartMap() {
        HashMap<String, d0> map = new HashMap<>();

        map.put("id", d0.d(id, y.g("multipart/form-data")));
        // The verb goes in a form field rather than the HTTP method itself.
        map.put("_method", d0.d("PUT", y.g("multipart/form-data")));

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
