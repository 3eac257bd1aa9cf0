package dev.mirazo.library.pojo.log;

import c.a.a.d_2;
import c.d.c.u.c_2;

/**
 * Log entry tagged "warn" with a message and an optional extra message.
 */
public final class WarnLog implements d_2 {
    @c_2("type")
    private String mType = "warn";
    @c_2("message")
    private String mMessage;
    @c_2("extra_message")
    private String mExtraMessage;

    public WarnLog(String message, String extraMessage) {
        mMessage = message;
        // A null extra message leaves the field at its default of null.
        if (extraMessage != null) {
            mExtraMessage = extraMessage;
        }
    }
}
