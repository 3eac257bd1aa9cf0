package dev.mirazo.library.pojo.request;

import okhttp3.RequestBody;

import java.util.Map;

/**
 * Base for request bodies; subclasses override only the map their request uses.
 */
public abstract class AbstractRequestPojo {
    /**
     * create query map.
     *
     * @return map(query)
     */
    protected Map<String, String> createQueryMap() {
        // Null here means the request sends no query parameters.
        return null;
    }

    /**
     * create part map.
     *
     * @return map(body)
     */
    protected Map<String, RequestBody> createPartMap() {
        // Null here means the request sends no multipart fields.
        return null;
    }
}
