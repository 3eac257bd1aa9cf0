/*
 * Immutable holder for the request code, result code and Intent that an activity result delivers;
 * the Intent is stored as given and may be null.
 */
package dev.mirazo.library.pojo;

import android.content.Intent;

/**
 * Activityの結果情報
 */
@SuppressWarnings("unused")
public class ActivityResultPojo {

    private final int mRequestCode;
    private final int mResultCode;
    private final Intent mData;

    public ActivityResultPojo(int requestCode, int resultCode, Intent data) {
        mRequestCode = requestCode;
        mResultCode = resultCode;
        mData = data;
    }

    public Intent getData() {
        return mData;
    }

    public int getRequestCode() {
        return mRequestCode;
    }

    public int getResultCode() {
        return mResultCode;
    }
}
