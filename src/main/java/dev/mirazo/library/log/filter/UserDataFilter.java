/*
 * Filter that adds the stored user id and the device's manufacturer, model, OS release and SDK
 * level to each log.
 */
package dev.mirazo.library.log.filter;

import android.os.Build;

import com.cookpad.puree.PureeFilter;
import com.google.gson.JsonObject;

import net.grandcentrix.tray.AppPreferences;

/**
 * ログを出力する前にユーザー情報をフィルタで付与する
 */
public final class UserDataFilter implements PureeFilter {

    private AppPreferences mDataStore;

    /**
     * コンストラクタ
     *
     * @param dataStore DataStoreManager
     */
    public UserDataFilter(AppPreferences dataStore) {
        mDataStore = dataStore;
    }

    /**
     * ログデータにパラメータを追加する
     *
     * @param logJson ログのJson
     */
    @Override
    public JsonObject apply(JsonObject logJson) {
        // Falls back to 0 when no UserId is stored, so such logs carry user_id "0"; the id is sent
        // as a string.
        long userId = mDataStore.getLong("UserId", 0L);
        logJson.addProperty("user_id", String.valueOf(userId));
        logJson.addProperty("user_manufacturer", Build.MANUFACTURER);
        logJson.addProperty("user_model", Build.MODEL);
        logJson.addProperty("user_release", Build.VERSION.RELEASE);
        // SDK_INT goes in as a number, unlike the string fields above.
        logJson.addProperty("user_sdk", Build.VERSION.SDK_INT);
        return logJson;
    }
}
