/*
 * Turns app background and foreground broadcasts into logout and login API calls and logs each
 * transition. A status byte read from the intent picks which call is made, through a shared
 * MirazoApiManager held in a field.
 */
package dev.mirazo.library.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dev.mirazo.library.MirazoApplication;
import dev.mirazo.library.enumerate.AppStatus;
import dev.mirazo.library.interfaces.ApiResponse;
import dev.mirazo.library.manager.MirazoApiManager;
import dev.mirazo.library.pojo.call.AbstractCallPojo;

public class MirazoStatusReceiver extends BroadcastReceiver {

    /**
     * onReceive needs both fields set, and only the two-argument constructor sets them.
     */
    private MirazoApplication  mApp;
    private MirazoApiManager   mApiManager;

    /**
     * Constructor @ Compulsion
     */
    public MirazoStatusReceiver() { }

    /**
     * Constructor
     *
     * @param pApp              アプリケーション
     * @param pAppApiManager    チャプリApiManager
     */
    public MirazoStatusReceiver( MirazoApplication pApp, MirazoApiManager pAppApiManager ) {
        mApp        = pApp;
        mApiManager = pAppApiManager;
    }

    @Override
    public void onReceive(Context pContext, Intent pIntent) {
        // 0: background, 99: return to foreground
        byte lAppStatus = pIntent.getByteExtra( "AppStatus", (byte) 1 );
        // A missing extra reads as 1. A value that matches neither case sends nothing and logs
        // nothing.
        switch ( lAppStatus ) {
            case AppStatus.BACKGROUND:
                // Logout is requested before the log line, and its result is discarded.
                mApiManager.logout( new LogoutResponse() );
                mApp.getLog().i( "Application to Background", true );
                break;
            case AppStatus.RETURNED_TO_FOREGROUND:
                // Login mirrors the logout branch, and its outcome is not acted on either.
                mApiManager.login( new LoginResponse() );
                mApp.getLog().i( "Application to Return Foreground", true );
                break;
        }
    }

    /**
     * Every callback does nothing.
     */
    private class LoginResponse implements ApiResponse {

        @Override
        public void onSuccess(AbstractCallPojo pCallPojo) { }

        @Override
        public void onError(AbstractCallPojo pCallPojo) { }

        @Override
        public void onFailure() { }

        @Override
        public void onComplete() { }
    }

    /**
     * Mirrors LoginResponse: no outcome of the logout call changes any state.
     */
    private class LogoutResponse implements ApiResponse {

        @Override
        public void onSuccess(AbstractCallPojo pCallPojo) { }

        @Override
        public void onError(AbstractCallPojo pCallPojo) { }

        @Override
        public void onFailure() { }

        @Override
        public void onComplete() { }
    }
}
