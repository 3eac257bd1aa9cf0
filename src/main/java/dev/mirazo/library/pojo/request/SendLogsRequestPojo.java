/*
 * Wraps a logs string as the single multipart field named logs.
 */
package dev.mirazo.library.pojo.request;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import java.util.HashMap;
import java.util.Map;

public final class SendLogsRequestPojo extends AbstractRequestPojo {
    private String logs;

    // --------------------------------------------------
    // Override
    // --------------------------------------------------

    @Override
    public final Map<String, RequestBody> createPartMap() {
        HashMap<String, RequestBody> map = new HashMap<>();

        // logs should be set first, because its value reaches RequestBody.create without a check.
        map.put("logs", RequestBody.create(MediaType.parse("multipart/form-data"), logs));

        return map;
    }

    // --------------------------------------------------
    // Getter
    // --------------------------------------------------

    public final String getLogs() {
        return logs;
    }

    // --------------------------------------------------
    // Setter
    // --------------------------------------------------

    public final void setLogs(String logs) {
        this.logs = logs;
    }
}
