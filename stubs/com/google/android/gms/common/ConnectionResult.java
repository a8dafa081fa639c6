// Stand-in for Google Play services' ConnectionResult: an error code; SIGN_IN_REQUIRED has a resolution, which starts
// an Intent with action "com.google.android.gms.SIGN_IN" for result.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SIGN_IN_REQUIRED = 4;

    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public boolean hasResolution() {
        return mErrorCode == SIGN_IN_REQUIRED;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (!hasResolution()) throw new IntentSender.SendIntentException("no resolution for error " + mErrorCode);
        activity.startActivityForResult(new Intent("com.google.android.gms.SIGN_IN"), requestCode);
    }
}
