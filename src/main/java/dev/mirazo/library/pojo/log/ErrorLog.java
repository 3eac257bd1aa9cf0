/*
 * Error log entry with a main message and an optional extra_message, tagged with the fixed type
 * "error".
 */
package dev.mirazo.library.pojo.log;

import com.cookpad.puree.PureeLog;
import com.google.gson.annotations.SerializedName;

public final class ErrorLog implements PureeLog {
    @SerializedName("type")
    private String mType = "error";
    @SerializedName("message")
    private String mMessage;
    @SerializedName("extra_message")
    private String mExtraMessage;

    public ErrorLog(String message, String extraMessage) {
        mMessage = message;
        // A null extraMessage leaves the field at its default null.
        if (extraMessage != null) {
            mExtraMessage = extraMessage;
        }
    }
}
