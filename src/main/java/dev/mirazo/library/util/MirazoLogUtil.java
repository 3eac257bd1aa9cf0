/*
 * Logging helper that writes each message to Logcat. Info, error, warning, access, API and action
 * messages also go to Puree as typed log objects. The constructor stores the application and app
 * tag in static fields and initialises Puree, so an instance must be constructed before any method
 * runs, since the methods dereference sApp. The short names (i, v, d, e, w, acs, act) forward to
 * the full methods, with isModuleTag false by default. isModuleTag selects the fixed "Mirazo" tag
 * instead of the app tag.
 */
package dev.mirazo.library.util;

import android.annotation.SuppressLint;
import android.util.Log;

import com.cookpad.puree.Puree;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.mirazo.library.MirazoApplication;
import dev.mirazo.library.log.PureeConfigurator;
import dev.mirazo.library.pojo.log.AccessLog;
import dev.mirazo.library.pojo.log.ActionLog;
import dev.mirazo.library.pojo.log.ApiLog;
import dev.mirazo.library.pojo.log.ErrorLog;
import dev.mirazo.library.pojo.log.InfoLog;
import dev.mirazo.library.pojo.log.WarnLog;

import java.util.Map;

public final class MirazoLogUtil {

    // メンバー変数
    private static String sAppTag;
    private static final String sModuleTag = "Mirazo";
    @SuppressLint("StaticFieldLeak")
    private static MirazoApplication sApp;

    /**
     * Instance methods read only static fields, so every instance uses the values from the most
     * recent construction. Constructing again also calls Puree.initialize again.
     */
    public MirazoLogUtil(MirazoApplication application, String appTag) {
        super();

        sApp = application;
        sAppTag = appTag;

        // ログ出力設定
        Puree.initialize(PureeConfigurator.configure(sApp));
    }

    /************************************
     *
     * アプリケーション操作
     *
     */
    // 情報ログ
    public void i(String message) {
        info(message, false);
    }

    public void i(String message, boolean isModuleTag) {
        info(message, isModuleTag);
    }

    // 詳細ログ
    public void v(String message) {
        verbose(message, false);
    }

    public void v(String message, boolean isModuleTag) {
        verbose(message, isModuleTag);
    }

    // デバッグログ
    public void d(String message) {
        debug(message, false);
    }

    public void d(String message, boolean isModuleTag) {
        debug(message, isModuleTag);
    }

    // エラーログ
    public void e(String message) {
        error(message, null, false);
    }

    public void e(String message, boolean isModuleTag) {
        error(message, null, isModuleTag);
    }

    public void e(String message, String stackTrace) {
        error(message, stackTrace, false);
    }

    public void e(String message, String stackTrace, boolean isModuleTag) {
        error(message, stackTrace, isModuleTag);
    }

    // 警告ログ
    public void w(String message) {
        warn(message, null, false);
    }

    public void w(String message, boolean isModuleTag) {
        warn(message, null, isModuleTag);
    }

    public void w(String message, String stackTrace) {
        warn(message, stackTrace, false);
    }

    public void w(String message, String stackTrace, boolean isModuleTag) {
        warn(message, stackTrace, isModuleTag);
    }

    /************************************
     *
     * ログ操作
     *
     */
    public void info(String message, boolean isModuleTag) {
        // In debug mode, module-tagged info is printed at debug level; otherwise it goes out at
        // info level. The Puree send below happens either way.
        if(sApp.isDebug() && isModuleTag) {
            // Chappliモジュールのログを優先的に出力する
            Log.d(getTag(true), message);
        } else {
            Log.i(getTag(isModuleTag), message);
        }

        // ログ出力
        Puree.send(new InfoLog(message));
    }

    public void debug(String message, boolean isModuleTag) {
        // Debug and verbose output appear only when the app reports debug mode, and neither is
        // sent to Puree.
        if (sApp.isDebug()) {
            Log.d(getTag(isModuleTag), message);
        }
    }

    public void verbose(String message, boolean isModuleTag) {
        if (sApp.isDebug()) {
            Log.v(getTag(isModuleTag), message);
        }
    }

    public void error(String message, String stackTrace, boolean isModuleTag) {
        // error("Timeout", "at X", true) prints "Error | Timeout [at X]" under "Mirazo", and a
        // null stackTrace drops the bracketed part. Puree receives the raw message and stack
        // trace, not this prefixed text.
        StringBuilder sb = new StringBuilder();
        sb.append("Error | ");
        sb.append(message);

        if(stackTrace != null) {
            sb.append(" [");
            sb.append(stackTrace);
            sb.append("]");
        }

        Log.e(getTag(isModuleTag), sb.toString());

        // ログ出力
        Puree.send(new ErrorLog(message, stackTrace));
    }

    public void warn(String message, String stackTrace, boolean isModuleTag) {
        StringBuilder sb = new StringBuilder();
        sb.append("Warn | ");
        sb.append(message);

        if(stackTrace != null) {
            sb.append(" [");
            sb.append(stackTrace);
            sb.append("]");
        }

        // Warnings follow the same shape as errors, with a "Warn | " prefix and Log.w.
        Log.w(getTag(isModuleTag), sb.toString());

        // ログ出力
        Puree.send(new WarnLog(message, stackTrace));
    }

    /************************************
     *
     * アクセス操作
     *
     */
    // アクセスログ
    public void acs(String message) {
        access(message, false);
    }

    public void acs(String message, boolean isModuleTag) {
        access(message, isModuleTag);
    }

    public void access(String message, boolean isModuleTag) {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("AccessScreen | %s ", message));

        // This routes through debug(), so access lines reach Logcat only in debug mode, with a
        // trailing space, e.g. "AccessScreen | Home ". The Puree send runs regardless.
        debug(sb.toString(), isModuleTag);

        // ログ出力
        Puree.send(new AccessLog(message));
    }

    /************************************
     *
     * API操作
     *
     */
    public void api(String message) {
        api(message, false);
    }

    public void api(String message, boolean isModuleTag) {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("Api | %s ", message));

        // As with access, Logcat output depends on debug mode while Puree always receives the
        // message.
        debug(sb.toString(), isModuleTag);

        // ログ出力
        Puree.send(new ApiLog(message));
    }

    /************************************
     *
     * アクション操作
     *
     */
    public void act(String actionKey) {
        action(actionKey, null, false);
    }

    public void act(String actionKey, boolean isModuleTag) {
        action(actionKey, null, isModuleTag);
    }

    public void act(String actionKey, JsonObject params) {
        action(actionKey, params, false);
    }

    public void act(String actionKey, JsonObject params, boolean isModuleTag) {
        action(actionKey, params, isModuleTag);
    }

    public void action(String actionKey, JsonObject params, boolean isModuleTag) {
        StringBuilder sb = new StringBuilder();
        sb.append(actionKey);

        /**
         * 可変のパラメータは別立てで出力する
         */
        if(params != null) {
            // The next flag adds " - " only between entries. {"id":5,"name":"a"} renders as "[id:5
            // - name:"a"]" because each value prints as JSON, while an empty object gives " []".
            boolean next = false;
            sb.append(" [");
            for(Map.Entry<String, JsonElement> entry : params.entrySet()) {
                if(next) {
                    sb.append(" - ");
                }
                sb.append(entry.getKey());
                sb.append(":");
                sb.append(entry.getValue());

                next = true;
            }
            sb.append("]");
        }

        // Logcat output is debug-only via debug(). Puree gets the key and the original JsonObject,
        // including a null params.
        debug(String.format("Action | %s ", sb.toString()), isModuleTag);

        // ログ出力
        Puree.send(new ActionLog(actionKey, params));
    }

    /************************************
     *
     * ラッパー関数
     *
     */
    private String getTag(boolean isModuleTag) {
        // モジュールのタグか、コンストラクターで指定されたアプリのタグを返す
        return isModuleTag ? sModuleTag : sAppTag;
    }
}
