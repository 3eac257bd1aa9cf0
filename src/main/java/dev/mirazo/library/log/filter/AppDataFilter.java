package dev.mirazo.library.log.filter;

import android.annotation.SuppressLint;

import c.a.a.c_2;
import c.d.c.l_2;

import dev.mirazo.library.MirazoApplication;

/**
 * ログを出力する前にApp情報をフィルタで付与する
 */
public final class AppDataFilter implements c_2 {

    /**
     * The application is held statically, so the most recently built filter overwrites it for
     * every instance.
     */
    @SuppressLint("StaticFieldLeak")
    private static MirazoApplication sApp = null;

    /**
     * コンストラクタ
     *
     * @param app Application
     */
    public AppDataFilter(MirazoApplication app) {
        // Must be called before apply, or sApp is null and apply throws.
        sApp = app;
    }

    /**
     * ログデータにパラメータを追加する
     *
     * @param logJson ログのJson
     */
    @Override
    public l_2 apply(l_2 logJson) {
        // Adds the version name as a string and the version code as a number to every log entry.
        logJson.j("version_name", sApp.getVersionName());
        logJson.i("version_code", sApp.getVersionCode());
        return logJson;
    }
}
