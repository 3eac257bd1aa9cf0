package dev.mirazo.library.pojo.request;

import h.d0;
import h.y;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends all logs as one string form field.
 */
public final class SendLogsRequestPojo extends AbstractRequestPojo {
    private String logs;

    // --------------------------------------------------
    // Override
    // --------------------------------------------------

    @Override
    public final Map<String, d0> createPartMap() {
        HashMap<String, d0> map = new HashMap<>();

        // The logs field is sent as set, null included.
        map.put("logs", d0.d(logs, y.g("multipart/form-data")));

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
