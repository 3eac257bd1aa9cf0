package site.valsario.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dev.mirazo.library.MirazoApplication;
import dev.mirazo.library.interfaces.ApiResponse;
import dev.mirazo.library.manager.MirazoApiManager;
import dev.mirazo.library.pojo.call.AbstractCallPojo;
import dev.mirazo.library.pojo.call.ChatUnreadsCallPojo;

/**
 * Asks the server for the unread counts and broadcasts them as BADGE_ACTION with "generalCount"
 * and "supportCount", which BadgeReceiver hands to the badges.
 */
public class BadgeJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        // The cast holds only while the manifest names MirazoApplication, or a subclass, as the
        // application.
        MirazoApplication app = (MirazoApplication) getApplication();
        // The API call answers asynchronously, so the job cannot finish here.
        new MirazoApiManager(app).getChatUnreads(new ChatUnreadsResponse(params));
        // The job ends in ChatUnreadsResponse.onComplete.
        return true;
    }

    /**
     * Returning false asks the system not to run again a job it stops early; the next scheduled
     * run brings the counts.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    private class ChatUnreadsResponse implements ApiResponse {

        private final JobParameters params;

        ChatUnreadsResponse(JobParameters params) {
            this.params = params;
        }

        @Override
        public void onSuccess(AbstractCallPojo pCallPojo) {
            // Only the unread-counts call reaches this callback, so its result is always a
            // ChatUnreadsCallPojo.
            ChatUnreadsCallPojo lResultPojo = (ChatUnreadsCallPojo) pCallPojo;
            Intent intent = new Intent("BADGE_ACTION");
            intent.putExtra("generalCount", lResultPojo.generalCount);
            intent.putExtra("supportCount", lResultPojo.supportCount);
            // Local broadcast: only receivers registered in this process, such as BadgeReceiver,
            // get the counts.
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }

        /**
         * On an error or failure nothing is broadcast, and the badges keep the counts they last
         * showed.
         */
        @Override
        public void onError(AbstractCallPojo pCallPojo) { }

        @Override
        public void onFailure() { }

        @Override
        public void onComplete() {
            // false: the job is not rescheduled, whatever the call's outcome.
            jobFinished(params, false);
        }
    }
}
