/*
 * Log entry for a named user action with optional JSON details; the fixed type "action", the
 * action name and the data object go to JSON under their @SerializedName keys.
 */
package dev.mirazo.library.pojo.log;

import com.cookpad.puree.PureeLog;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public final class ActionLog implements PureeLog {
    @SerializedName("type")
    private String mType = "action";
    @SerializedName("action")
    private String mAction;
    @SerializedName("data")
    private JsonObject mData;

    public ActionLog(String action, JsonObject data) {
        mAction = action;
        // A null data leaves mData at its default null.
        if (data != null) {
            mData = data;
        }
    }
}
