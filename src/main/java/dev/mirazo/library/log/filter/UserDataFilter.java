package dev.mirazo.library.log.filter;

import android.os.Build;

import c.a.a.c_2;
import c.d.c.l_2;

import g.a.a.a_2;

/**
 * ログを出力する前にユーザー情報をフィルタで付与する
 */
public final class UserDataFilter implements c_2 {

    /**
     * Read on every apply, so the current user id is picked up without rebuilding the filter.
     */
    private a_2 mDataStore;

    /**
     * コンストラクタ
     *
     * @param dataStore DataStoreManager
     */
    public UserDataFilter(a_2 dataStore) {
        mDataStore = dataStore;
    }

    /**
     * ログデータにパラメータを追加する
     *
     * @param logJson ログのJson
     */
    @Override
    public l_2 apply(l_2 logJson) {
        // Falls back to 0 when no user id is stored, so logs before login carry user_id "0".
        long userId = mDataStore.m("UserId", 0L);
        logJson.j("user_id", String.valueOf(userId));
        logJson.j("user_manufacturer", Build.MANUFACTURER);
        logJson.j("user_model", Build.MODEL);
        logJson.j("user_release", Build.VERSION.RELEASE);
        // SDK level is sent as a number while the other device fields are sent as strings.
        logJson.i("user_sdk", Build.VERSION.SDK_INT);
        return logJson;
    }
}
