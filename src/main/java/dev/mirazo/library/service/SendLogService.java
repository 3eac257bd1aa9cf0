package dev.mirazo.library.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import dev.mirazo.library.MirazoApplication;
import dev.mirazo.library.interfaces.ApiResponse;
import dev.mirazo.library.manager.MirazoApiManager;
import dev.mirazo.library.pojo.call.AbstractCallPojo;
import dev.mirazo.library.pojo.request.SendLogsRequestPojo;

import net.grandcentrix.tray.AppPreferences;

import org.apache.commons.lang3.StringUtils;

/**
 * 保存したログをサーバーに送信するためのクラス
 * Class to transmit saved logs to the server
 */
public class SendLogService extends IntentService {

    private MirazoApplication  mApp;
    private MirazoApiManager   mApiManager;

    /**
     * Constructor @ Compulsion
     */
    public SendLogService() { super("SendLogService"); }

    /**
     * 保存されたログをサーバーに送信するAPIトランザクションを実行します
     * Executes an API transaction to send saved logs to the server
     */
    public static void startAction( Context pContext, String pLogId ) {
        // The log id key must match the one read in onHandleIntent.
        Intent  lServiceIntent = new Intent( pContext, SendLogService.class );
        lServiceIntent.putExtra( "SendLogServiceLogId", pLogId );
        // Start failures are swallowed, so a log that cannot be sent stays stored.
        try {
            pContext.startService( lServiceIntent );
        } catch ( Exception ignore ) { }
    }

    @Override
    protected void onHandleIntent( Intent pIntent) {
        if ( pIntent != null ) {
            mApp = ( MirazoApplication ) getApplication();
            mApiManager = new MirazoApiManager( mApp );
            // Logs are stored in preferences under "SendLogServiceLog" plus the id.
            AppPreferences lPreferences = new AppPreferences( mApp );
            String lLogId = pIntent.getStringExtra( "SendLogServiceLogId" );
            if ( lLogId != null ) {
                String lLog = lPreferences.getString( "SendLogServiceLog" + lLogId, null );
                // Sends only when the stored log is non-empty and the network is up.
                if ( !StringUtils.isEmpty( lLog ) && mApp.isNetwork() ) {
                    SendLogsRequestPojo lSendLogRequestPojo = new SendLogsRequestPojo();
                    lSendLogRequestPojo.setLogs( lLog );
                    mApiManager.sendLogs( lSendLogRequestPojo, new SendLogsResponse( lLogId ) );
                }
                // The stored entry is removed only once the server has taken it, so a log that is
                // not sent stays stored.
            }
        }
    }

    /**
     * Only errors are logged; a failed send is not retried.
     */
    private class SendLogsResponse implements ApiResponse {

        private final String mLogId;

        SendLogsResponse( String pLogId ) { mLogId = pLogId; }

        @Override
        public void onSuccess(AbstractCallPojo pCallPojo) {
            new AppPreferences( mApp ).remove( "SendLogServiceLog" + mLogId );
        }

        @Override
        public void onError(AbstractCallPojo pCallPojo) {
            mApp.getLog().e( "Failure to Api call by Send Logs", String.format( "[ Status Code - %s : Message - %s ]", pCallPojo.statusCode, pCallPojo.message ) );
        }

        @Override
        public void onFailure() { }

        @Override
        public void onComplete() { }
    }
}
