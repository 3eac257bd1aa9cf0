package dev.mirazo.library.pojo.log;

import c.a.a.d_2;
import c.d.c.l_2;
import c.d.c.u.c_2;

/**
 * Log entry tagged "action" with an optional data payload.
 */
public final class ActionLog implements d_2 {
    @c_2("type")
    private String mType = "action";
    @c_2("action")
    private String mAction;
    @c_2("data")
    private l_2 mData;

    public ActionLog(String action, l_2 data) {
        mAction = action;
        // A null payload leaves the field unset, which is also its default.
        if (data != null) {
            mData = data;
        }
    }
}
