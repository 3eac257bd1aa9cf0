package dev.mirazo.library.log.plugin;

import android.annotation.SuppressLint;
import android.util.Log;

import com.cookpad.puree.outputs.OutputConfiguration;
import com.cookpad.puree.outputs.PureeOutput;
import com.google.gson.JsonObject;

import dev.mirazo.library.MirazoApplication;
import dev.mirazo.library.service.SendLogService;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.annotation.Nonnull;

/**
 * ログをサーバーに送信する
 */
public final class SendOutput extends PureeOutput {

    /**
     * Used both as the output type name and as the debug log tag.
     */
    private static final String TYPE = "SendLog";
    /**
     * Shared static reference; the last constructed output replaces it for all instances.
     */
    @SuppressLint("StaticFieldLeak")
    private static MirazoApplication sApp = null;

    public SendOutput(MirazoApplication app) {
        sApp = app;
    }

    /**
     * 指定したハッシュタイプに基づきハッシュ値を返却する. ハッシュタイプに「MD5」を指定するとMD5にてハッシュ化される.
     *
     * @param hashType ハッシュタイプ
     * @param strVal    ハッシュ化したい文字列
     * @return Algorithmのタイプに応じたハッシュ値
     */
    private String toEncryptedHashValue(String hashType, String strVal) {
        // If the algorithm lookup fails, messageDigest stays null and update throws
        // NullPointerException.
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance(hashType);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        messageDigest.update(strVal.getBytes());
        StringBuilder hashValue = new StringBuilder();
        for (byte digest : messageDigest.digest()) {
            // Each byte becomes two lowercase hex digits, so an MD5 value gives 32 characters.
            hashValue.append(String.format("%02x", digest));
        }
        return hashValue.toString();
    }

    /**
     * 固定値を指定
     *
     * @return タイプ名
     */
    @Nonnull
    @Override
    public String type() {
        return TYPE;
    }

    /**
     * Puree-Kitの設定
     *
     * @param config 出力設定
     * @return 受け取った出力設定
     */
    @Nonnull
    @Override
    public OutputConfiguration configure(OutputConfiguration config) {
        return config;
    }

    /**
     * ログのサーバー送信
     *
     * @param logJson ログのJson
     */
    @Override
    public void emit(JsonObject logJson) {

        // デバッグモードの場合はApi送信しない
        if (sApp.isDebug()) {
            // In debug builds logs only go to logcat and are neither stored nor sent.
            Log.d(TYPE, logJson.toString());
            return;
        }

        // The hash of the body plus a random UUID form the key, so two equal logs in the same
        // millisecond still get keys of their own.
        String key = toEncryptedHashValue("md5", logJson.toString()) + java.util.UUID.randomUUID();

        net.grandcentrix.tray.AppPreferences dataStore = new net.grandcentrix.tray.AppPreferences(sApp);
        // The body is stored under the prefixed key before the service starts, so the service can
        // look it up by key.
        dataStore.put("SendLogServiceLog" + key, logJson.toString());

        // Serviceにより、ログ送信
        SendLogService.startAction(sApp, key);

    }
}
