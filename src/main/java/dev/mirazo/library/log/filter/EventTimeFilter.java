package dev.mirazo.library.log.filter;

import c.a.a.c_2;
import c.d.c.l_2;

import java.text.SimpleDateFormat;

/**
 * ログを出力する前に日時情報をフィルタで付与する
 */
public final class EventTimeFilter implements c_2 {

    /**
     * ログデータにパラメータを追加する
     *
     * @param logJson ログのJson
     */
    @Override
    public l_2 apply(l_2 logJson) {
        // A new formatter is created on each call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy'年'MM'月'dd'日' HH:mm:ss SSS");
        long nowTimeMills = System.currentTimeMillis();
        // The readable datetime and the epoch time come from one reading, so both describe the
        // same instant.
        logJson.j("datetime", dateFormat.format(nowTimeMills));
        logJson.i("time", nowTimeMills);
        return logJson;
    }

}
