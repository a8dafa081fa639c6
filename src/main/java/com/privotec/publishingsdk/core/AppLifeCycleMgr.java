/*
 * Tracks how long the app stays in the background and turns that time into a resume state. Callers
 * must call onPaused when the app goes to the background and onResume when it returns. onPaused
 * stores the time in seconds. onResume compares the elapsed time with two thresholds, returns the
 * resulting state, and also hands it to every registered delegate. Both methods notify delegates
 * on an AsyncTask background thread, not on the calling thread.
 */
package com.privotec.publishingsdk.core;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppLifeCycleMgr {
    private static final long DEFAULT_SESSION_TIME = 5;
    private static final long DEFAULT_RESTART_TIME = 3600;

    private long mSessionTime = DEFAULT_SESSION_TIME;  // seconds
    private long mRestartTime = DEFAULT_RESTART_TIME;  // seconds

    /**
     * A value of -1 means the app was never paused, so the first onResume always reports
     * RESTART_APP.
     */
    private long mGoToBackgroundTime = -1;

    /**
     * Every read and write of this list locks on the list itself, so register can run while a
     * notification loop is in progress on another thread.
     */
    List<AppLifeCycleDelegate> mDelegates = new ArrayList<AppLifeCycleDelegate>();

    private class AppLifeCycleMgrAsyncTask extends AsyncTask<AppLifeCycleResumeState, Void, Void> {

        AppLifeCycleMgr mAppLifeCycleMgr = null;
        AppLifeCycleMgrAsyncTask(AppLifeCycleMgr appLifeCycleMgr) {
            mAppLifeCycleMgr = appLifeCycleMgr;
        }

        @Override
        protected Void doInBackground(AppLifeCycleResumeState... paramsResume) {
            // A null first argument is the pause signal. onPaused passes null, and onResume always
            // passes a non-null state.
            if (null != paramsResume[0])
                mAppLifeCycleMgr.onResume(paramsResume[0]);
            else
                mAppLifeCycleMgr.onPause();

            return null;
        }
    }

    private void onPause() {
        synchronized(mDelegates) {
            for (AppLifeCycleDelegate delegate : mDelegates) {
                delegate.onPaused();
            }
        }
    }

    private void onResume(AppLifeCycleResumeState appLifeCycleResume) {
        synchronized(mDelegates) {
            for (AppLifeCycleDelegate delegate : mDelegates) {
                delegate.onResume(appLifeCycleResume);
            }
        }
    }

    public void setConfigParams(long sessionTime, long restartTime) {
        mSessionTime = sessionTime;
        mRestartTime = restartTime;
    }

    public void register(AppLifeCycleDelegate delegate) {
        synchronized(mDelegates) {
            mDelegates.add(delegate);
        }
    }

    public AppLifeCycleResumeState onResume() {
        AppLifeCycleResumeState resumeState = AppLifeCycleResumeState.RESUME;

        AppLifeCycleMgrAsyncTask run = new AppLifeCycleMgrAsyncTask(this);

        if (mGoToBackgroundTime > 0) { //real session
            // Times are in seconds and compared with a strict greater-than. With the defaults,
            // paused at 1000 and resumed at 1010 gives 10 > 5, so NEW_SESSION. Resumed at 1005
            // gives RESUME. Resumed at 4700 gives 3700 > 3600, so RESTART_APP.
            long secondsInBackGround = (new Date().getTime() / 1000) - mGoToBackgroundTime;
            if (secondsInBackGround > mRestartTime)
                resumeState = AppLifeCycleResumeState.RESTART_APP;
            else if (secondsInBackGround > mSessionTime)
                resumeState = AppLifeCycleResumeState.NEW_SESSION;
        } else
            resumeState = AppLifeCycleResumeState.RESTART_APP;

        // The state is returned at once, while the delegates get it later on the background
        // thread.
        run.execute(resumeState, null);

        return resumeState;
    }

    public void onPaused() {
        mGoToBackgroundTime = new Date().getTime() / 1000; //get time in seconds

        AppLifeCycleMgrAsyncTask run = new AppLifeCycleMgrAsyncTask(this);
        run.execute(null, null);
    }

}
