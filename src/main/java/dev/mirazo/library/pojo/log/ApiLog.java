/*
 * Log entry for one API-related message, serialized with the fixed type "api" and the given text
 * under message.
 */
package dev.mirazo.library.pojo.log;

import com.cookpad.puree.PureeLog;
import com.google.gson.annotations.SerializedName;

public final class ApiLog implements PureeLog {
    @SerializedName("type")
    private String mType = "api";
    @SerializedName("message")
    private String message;

    public ApiLog(String message) {
        this.message = message;
    }
}
