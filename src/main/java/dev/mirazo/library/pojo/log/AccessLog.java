/*
 * Log entry for a screen view; Gson writes it as JSON with type fixed to "access" and screen_name
 * taken from the constructor.
 */
package dev.mirazo.library.pojo.log;

import com.cookpad.puree.PureeLog;
import com.google.gson.annotations.SerializedName;

public final class AccessLog implements PureeLog {
    @SerializedName("type")
    private String mType = "access";
    @SerializedName("screen_name")
    private String mScreenName;

    public AccessLog(String screenName) {
        mScreenName = screenName;
    }
}
