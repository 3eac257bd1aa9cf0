/*
 * Stand-in for Google Play services Tasks (com.google.android.gms.tasks), which needs Google Play
 * services that no machine here has: a task that is already complete with its result, so each
 * success listener is called at once, on the caller's thread.
 */
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<TResult> {

    private final TResult mResult;

    public Task(TResult result) {
        mResult = result;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        listener.onSuccess(mResult);
        return this;
    }

    /**
     * Unlike Tasks, ignores the activity's lifecycle.
     */
    public Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener) {
        return addOnSuccessListener(listener);
    }
}
