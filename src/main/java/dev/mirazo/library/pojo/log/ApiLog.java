package dev.mirazo.library.pojo.log;

import c.a.a.d_2;
import c.d.c.u.c_2;

/**
 * Log entry tagged "api" carrying a single message.
 */
public final class ApiLog implements d_2 {
    @c_2("type")
    private String mType = "api";
    @c_2("message")
    private String message;

    public ApiLog(String message) {
        // The message is stored as given, null included.
        this.message = message;
    }
}
