/*
 * Filter that stamps each log with the current time, both formatted and as epoch milliseconds.
 */
package dev.mirazo.library.log.filter;

import com.cookpad.puree.PureeFilter;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;

/**
 * ログを出力する前に日時情報をフィルタで付与する
 */
public final class EventTimeFilter implements PureeFilter {

    /**
     * ログデータにパラメータを追加する
     *
     * @param logJson ログのJson
     */
    @Override
    public JsonObject apply(JsonObject logJson) {
        // Made per call, so no SimpleDateFormat is shared across threads; it formats in the
        // default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy'年'MM'月'dd'日' HH:mm:ss SSS");
        long nowTimeMills = System.currentTimeMillis();
        logJson.addProperty("datetime", dateFormat.format(nowTimeMills));
        logJson.addProperty("time", nowTimeMills);
        return logJson;
    }

}
