package dev.mirazo.library.pojo.log;

import c.a.a.d_2;
import c.d.c.u.c_2;

/**
 * Log entry tagged "info"; unlike the other log types this class is not final.
 */
public class InfoLog implements d_2 {
    @c_2("type")
    private String mType = "info";
    @c_2("message")
    private String mMessage;

    public InfoLog(String message) {
        // The message is stored as given, null included.
        mMessage = message;
    }
}
