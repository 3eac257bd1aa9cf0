package site.valsario.service;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import dev.mirazo.library.MirazoApplication;
import dev.mirazo.library.interfaces.ApiResponse;
import dev.mirazo.library.manager.MirazoApiManager;
import dev.mirazo.library.pojo.call.AbstractCallPojo;
import dev.mirazo.library.pojo.request.RegisterPushIdRequestPojo;

import net.grandcentrix.tray.AppPreferences;

/**
 * Gets the Firebase token, stores it as "PushId" and registers it on the server, as the splash
 * screen's sendPushId does.
 */
public class FcmInstanceIDListenerService extends IntentService {

    private MirazoApplication mApp;

    public FcmInstanceIDListenerService() { super("FcmInstanceIDListenerService"); }

    @Override
    protected void onHandleIntent(Intent pIntent) {
        // The listener below runs after onHandleIntent has returned, so it uses this field rather
        // than a local lookup.
        mApp = (MirazoApplication) getApplication();
        // getInstanceId answers asynchronously; this service's worker thread has moved on by the
        // time the listener runs.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        // Without a token nothing is stored or sent; the stored "PushId" and the
                        // server keep the previous id.
                        if (instanceIdResult != null && instanceIdResult.getToken() != null) {
                            // The id is stored before registration, so it stays stored even when
                            // the server call fails.
                            new AppPreferences(mApp).put("PushId", instanceIdResult.getToken());
                            RegisterPushIdRequestPojo pojo = new RegisterPushIdRequestPojo();
                            pojo.setId(instanceIdResult.getToken());
                            new MirazoApiManager(mApp).registerPushId(pojo, new RegisterPushIdResponse());
                        }
                    }
                });
    }

    /**
     * The registration's outcome is ignored; a failed one is not retried here.
     */
    private class RegisterPushIdResponse implements ApiResponse {
        @Override
        public void onSuccess(AbstractCallPojo pPojo) { }

        @Override
        public void onError(AbstractCallPojo pPojo) { }

        @Override
        public void onFailure() { }

        @Override
        public void onComplete() { }
    }
}
