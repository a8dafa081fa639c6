/*
 * Shows a non-cancelable spinner dialog after a configurable delay and hides it again, so short
 * operations end before any indicator appears. A pending show is one TimerTask on a shared Timer.
 * When it fires, shouldShowDialog decides whether the dialog still goes up, and all dialog changes
 * are posted to the activity's UI thread. initService must run first, since it creates the dialog
 * and reads the delay.
 */
package com.privotec.mobile.services;

import android.app.Activity;
import android.app.ProgressDialog;

import com.google.analytics.tracking.android.Log;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.privotec.mpandroid.R;

import java.util.Timer;
import java.util.TimerTask;

@Singleton
public class ProgressDialogService {

	private Activity mActivity;
	private ProgressDialog dialog;
	private Timer timer;
	private TimerTask timerTask;
	private volatile boolean isDialogShown = false;
	/**
	 * In seconds, converted to milliseconds when scheduled: the default 2 gives 2000 ms, and a
	 * config value of "1.5" gives 1500 ms.
	 */
	private float delay = 2;
	private volatile boolean shouldShowDialog = false;
	private volatile boolean isPaused = false;

	@Inject
	ConfigurationService configurationService;

	public void initService(Activity activity) {
		mActivity = activity;
		dialog = new ProgressDialog(activity, R.style.TransparentProgressDialog);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(false);

		String delayStr = configurationService.get("busyIndicatorDelay");
		if (delayStr != null && !delayStr.isEmpty()) {
			try {
				delay = Float.parseFloat(delayStr);
			} catch (NumberFormatException e) {
				// On a parse error the earlier delay is kept.
				Log.e("ProgressDialogService: failed to parse busyIndicatorDelay property from config.json");
			}
		}
	}

	public synchronized void showProgressDialog(boolean runWithoutDelay) {
		shouldShowDialog = true;

		// Cancels an earlier pending show so only the latest request schedules one.
		if (timerTask != null)
			timerTask.cancel();

		if (runWithoutDelay)
			showProgressDialogAfterDelay();
		else {
			// One Timer thread serves every delayed show.
			if (timer == null)
				timer = new Timer();
			timerTask = new TimerTask() {
				@Override
				public void run() {
					showProgressDialogAfterDelay();
				}
			};
			timer.schedule(timerTask, (long) (delay * 1000));
		}
	}

	public synchronized void showProgressDialogAfterDelay() {
		// If hideProgressDialog ran before the timer fired, this flag is false and the dialog is
		// never shown.
		if (shouldShowDialog) {
			isDialogShown = true;
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dialog.onStart();
					dialog.show();
					dialog.setContentView(R.layout.progress_dialog);
				}
			});
		}
	}

	public synchronized void hideProgressDialog() {
		shouldShowDialog = false;
		// The pending show is cancelled, so a later delayed show is not brought forward by it.
		if (timerTask != null)
			timerTask.cancel();
		timerTask = null;

		if (isDialogShown) {
			isDialogShown = false;
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (dialog.isShowing())
						dialog.hide();
				}
			});
		}
	}
	
	public synchronized void pauseProgressDialog() {
		// Remembers that the dialog was visible or pending, so resumeProgressDialogIfNeeded can
		// bring it back.
		if (isDialogShown || shouldShowDialog) {
			isPaused = true;
			hideProgressDialog();
		}
	}

	public synchronized void resumeProgressDialogIfNeeded() {
		if (isPaused) {
			// The resumed dialog waits the normal delay instead of appearing at once.
			showProgressDialog(false);
			isPaused = false;
		}
	}
	
	public boolean isProgressDialogShown() {
		return isDialogShown;
	}
}
