/*
 * Builds the Puree logging configuration: one SendOutput, wrapped in three filters that stamp
 * time, user and device data, and app version onto each log's JSON, is registered for six log
 * classes. configure must be passed the application object, since it is cast to MirazoApplication
 * before buildConf runs.
 */
package dev.mirazo.library.log;

import android.content.Context;

import com.cookpad.puree.PureeConfiguration;

import dev.mirazo.library.MirazoApplication;
import dev.mirazo.library.log.filter.AppDataFilter;
import dev.mirazo.library.log.filter.EventTimeFilter;
import dev.mirazo.library.log.filter.UserDataFilter;
import dev.mirazo.library.log.plugin.SendOutput;
import dev.mirazo.library.pojo.log.AccessLog;
import dev.mirazo.library.pojo.log.ActionLog;
import dev.mirazo.library.pojo.log.ApiLog;
import dev.mirazo.library.pojo.log.ErrorLog;
import dev.mirazo.library.pojo.log.InfoLog;
import dev.mirazo.library.pojo.log.WarnLog;

import net.grandcentrix.tray.AppPreferences;

import java.util.concurrent.Executors;

public class PureeConfigurator {

    /**
     * puree-kitのコンストラクタを生成して返す
     * ログを送るときにフィルタをかけるようにする
     *
     * @param context Context
     * @return puree-kitのコンストラクタ
     */
    public static PureeConfiguration configure(Context context) {
        // The context must be the MirazoApplication instance, or this cast throws
        // ClassCastException.
        return buildConf((MirazoApplication) context);
    }

    /**
     * puree-kitのコンストラクタを作成して返す
     *
     * @param app MirazoApplication
     * @return puree-kitのコンストラクタ
     */
    private static PureeConfiguration buildConf(MirazoApplication app) {

        // フィルダの設定
        EventTimeFilter eventTimeFilter = new EventTimeFilter();
        // The user filter reads the stored user id from Tray preferences opened on the application
        // context.
        UserDataFilter userDataFilter = new UserDataFilter(new AppPreferences(app));
        AppDataFilter appDataFilter = new AppDataFilter(app);

        // 出力クラスの設定
        com.cookpad.puree.outputs.PureeOutput output = new SendOutput(app)
                .withFilters(eventTimeFilter, userDataFilter, appDataFilter);

        // 各ログにフィルター設定済みの出力クラスを設定してコンフィグを作成して返す
        PureeConfiguration.Builder conf = new PureeConfiguration.Builder(app);
        // A scheduled pool with a single thread, so work Puree submits to this executor runs one
        // task at a time.
        conf.executor(Executors.newScheduledThreadPool(1));
        // All six log classes share this one output instance, so each kind passes through the same
        // three filters and the same emit path.
        conf.register(ApiLog.class, output);
        conf.register(AccessLog.class, output);
        conf.register(ActionLog.class, output);
        conf.register(InfoLog.class, output);
        conf.register(WarnLog.class, output);
        conf.register(ErrorLog.class, output);
        return conf.build();
    }

}
