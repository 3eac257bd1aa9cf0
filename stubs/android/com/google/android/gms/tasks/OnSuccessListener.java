/*
 * Stand-in for Google Play services Tasks (com.google.android.gms.tasks), which needs Google Play
 * services that no machine here has: the listener a successful Task hands its result to.
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {

    void onSuccess(TResult result);
}
