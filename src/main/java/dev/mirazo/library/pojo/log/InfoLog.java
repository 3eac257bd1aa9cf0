/*
 * Info log entry holding a single message under the fixed type "info"; unlike the other log
 * classes here it is not final.
 */
package dev.mirazo.library.pojo.log;

import com.cookpad.puree.PureeLog;
import com.google.gson.annotations.SerializedName;

public class InfoLog implements PureeLog {
    @SerializedName("type")
    private String mType = "info";
    @SerializedName("message")
    private String mMessage;

    public InfoLog(String message) {
        mMessage = message;
    }
}
