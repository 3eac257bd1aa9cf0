package dev.mirazo.library.pojo.log;

import c.a.a.d_2;
import c.d.c.u.c_2;

public final class AccessLog implements d_2 {
    @c_2("type")
    private String mType = "access";
    @c_2("screen_name")
    private String mScreenName;

    /**
     * The screen name is stored as given, null included.
     */
    public AccessLog(String screenName) {
        mScreenName = screenName;
    }
}
