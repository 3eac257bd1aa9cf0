package dev.mirazo.library.log;

import android.content.Context;

import c.a.a.b_2;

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

import g.a.a.a_2;

import java.util.concurrent.Executors;

/**
 * Builds the puree log configuration so every log class goes through one filtered sending output.
 */
public class PureeConfigurator {

    /**
     * puree-kitのコンストラクタを生成して返す
     * ログを送るときにフィルタをかけるようにする
     *
     * @param context Context
     * @return puree-kitのコンストラクタ
     */
    public static b_2 configure(Context context) {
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
    private static b_2 buildConf(MirazoApplication app) {

        // フィルダの設定
        EventTimeFilter eventTimeFilter = new EventTimeFilter();
        // User data is read through a store created from the application.
        UserDataFilter userDataFilter = new UserDataFilter(new a_2(app));
        AppDataFilter appDataFilter = new AppDataFilter(app);

        // 出力クラスの設定
        c.a.a.g.b_2 output = new SendOutput(app)
                .withFilters(eventTimeFilter, userDataFilter, appDataFilter);

        // 各ログにフィルター設定済みの出力クラスを設定してコンフィグを作成して返す
        b_2.b_3 conf = new b_2.b_3(app);
        // A single-thread scheduler runs the log work, so output is handled one task at a time.
        conf.b(Executors.newScheduledThreadPool(1));
        // Each log class is registered with the same output, so all six kinds get identical
        // filters and sending.
        conf.c(ApiLog.class, output);
        conf.c(AccessLog.class, output);
        conf.c(ActionLog.class, output);
        conf.c(InfoLog.class, output);
        conf.c(WarnLog.class, output);
        conf.c(ErrorLog.class, output);
        // Builds the configuration once all log classes are registered.
        return conf.a();
    }

}
