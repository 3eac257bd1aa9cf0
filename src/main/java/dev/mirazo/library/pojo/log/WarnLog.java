/*
 * Warning log entry with a message and an optional extra_message, tagged with the fixed type
 * "warn"; it has the same shape as the error entry.
 */
package dev.mirazo.library.pojo.log;

import com.cookpad.puree.PureeLog;
import com.google.gson.annotations.SerializedName;

public final class WarnLog implements PureeLog {
    @SerializedName("type")
    private String mType = "warn";
    @SerializedName("message")
    private String mMessage;
    @SerializedName("extra_message")
    private String mExtraMessage;

    public WarnLog(String message, String extraMessage) {
        mMessage = message;
        // A null extraMessage keeps the field null.
        if (extraMessage != null) {
            mExtraMessage = extraMessage;
        }
    }
}
