/*
 * Filter that adds the app's version name and version code to each log JSON before output.
 */
package dev.mirazo.library.log.filter;

import android.annotation.SuppressLint;

import com.cookpad.puree.PureeFilter;
import com.google.gson.JsonObject;

import dev.mirazo.library.MirazoApplication;

/**
 * ログを出力する前にApp情報をフィルタで付与する
 */
public final class AppDataFilter implements PureeFilter {

    /**
     * Static, so every constructor call replaces it and all instances read the application passed
     * last; apply needs a constructor call first or this is null.
     */
    @SuppressLint("StaticFieldLeak")
    private static MirazoApplication sApp = null;

    /**
     * コンストラクタ
     *
     * @param app Application
     */
    public AppDataFilter(MirazoApplication app) {
        sApp = app;
    }

    /**
     * ログデータにパラメータを追加する
     *
     * @param logJson ログのJson
     */
    @Override
    public JsonObject apply(JsonObject logJson) {
        logJson.addProperty("version_name", sApp.getVersionName());
        logJson.addProperty("version_code", sApp.getVersionCode());
        return logJson;
    }
}
