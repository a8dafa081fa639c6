/*
 * Shows a list of splash images one after another in an ImageView laid over the activity's content
 * frame, each staying for its own delay, which a Timer counts and then hands back to a Handler.
 * show starts the sequence and, when a StartupDelegate exists, a background thread waits for the
 * runtime config to finish, reports onConfigurationReady, then waits until appIsReady has been
 * called and the images have ended. Only then does it post the removal that calls
 * onSplashScreenDone. The volatile flags mAppIsReady and mSplashIsDone, guarded by the monitors on
 * this and mSplashIsDoneSync, carry that handshake between threads.
 */
package com.privotec.publishingsdk.splash;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.AppLifeCycleResumeState;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.StartupDelegate;
import com.privotec.publishingsdk.services.RuntimeConfig;
import com.privotec.publishingsdk.services.RuntimeConfigStatus;
import com.privotec.publishingsdk.services.Splash;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class SplashImpl implements AppLifeCycleDelegate, Splash {

	/**
	 * Index of the next image in mSplashScreens; show and onResume reset it to 0 and showSplash
	 * advances it.
	 */
	private int mCurrentDisplayImageIndex;
	/**
	 * Each pair holds an image path, looked up as an asset or a file, and its display time in
	 * milliseconds.
	 */
	private List<Pair<String, Long>> mSplashScreens;
	private static final String TAG = SplashImpl.class.getSimpleName();
	private Activity mActivity;
	private Timer mTimer;
	
	/**
	 * Monitor used only for the splash-done handshake between removeSplash and show's waiting
	 * thread.
	 */
	private Object mSplashIsDoneSync = new Object();
	
	private StartupDelegate mStartupDelegate;

	private ViewGroup mLayout;
	private ImageView mSplashView;
	private String mOrientation;

	/**
	 * A Handler built without a looper binds to the thread that constructs this object, so view
	 * work sent from the Timer and background threads runs there.
	 */
	public Handler mShowSplashHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "mShowSplashHandler splash");
			showSplash();
		}
		
	};
	public Handler mShowHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "mShowHandler splash ");
			show();
		}
		
	};
	public Handler mRemoveSplashHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "mRemoveSplashHandler splash ");
			removeSplash();
			mStartupDelegate.onSplashScreenDone();
			// Cleared so a later show cycle waits for its own image sequence to end.
			mSplashIsDone = false;
		}
	};
	
	
	/**
	 * Set by appIsReady while holding the lock on this; read by show's thread and by showSplash.
	 */
	private volatile boolean mAppIsReady = false;
	private volatile boolean mSplashIsDone = false;
	
	public SplashImpl(Activity activity, AppLifeCycleMgr appLifeCycleMgr, StartupDelegate startupDelegate,String orientation) {
		super();
		mActivity = activity;
		mTimer = new Timer();
		mOrientation = orientation;
		mStartupDelegate = startupDelegate;
		
		// android.R.id.content is the activity's content frame; the splash view is added on top of
		// it.
		mLayout = (ViewGroup)activity.getWindow().getDecorView().findViewById(android.R.id.content);
		
		// Registration is what makes appIsReady and onResume reach this object.
		appLifeCycleMgr.register(this);
	}

	private void setSplashScreens(List<Pair<String, Long>> splashScreens) {
		this.mSplashScreens = splashScreens;		
	}
	
	private void show() {
		// mSplashScreens must already be set here, since showSplash reads its size.
		mCurrentDisplayImageIndex = 0;
		showSplash();
		
		// With no delegate there is no waiting thread; removal is then left to showSplash and
		// appIsReady.
		if(mStartupDelegate == null) {
			Log.d(TAG, "no startup delegate available");
		} else {
			calcTotalSplashTime();
			final SplashImpl impl = this;
			
			// Waiting happens off the handler's thread so that thread stays free to run the image
			// timers.
			new Thread(new Runnable() {
				public void run() {
		
					RuntimeConfig rtc = ServiceManager.instance().getRuntimeConfig();
					if(rtc != null) {
					
						try {
							// Waits under rtc's lock only while the status is not final and wakes
							// on a notify on rtc; an interrupt is logged and startup goes on.
							synchronized (rtc) {
								RuntimeConfigStatus status = rtc.getStatus();
								if(status != RuntimeConfigStatus.Aborted &&
										status != RuntimeConfigStatus.Done &&
										status != RuntimeConfigStatus.Error) {
									rtc.wait();
								}
							}
						}
						catch (InterruptedException e) {
							Log.e(TAG, "Wait for RuntimeConfig, InterruptedException: " + e.getMessage());
						}					
					}
					
					// Reached even when rtc is null or the wait was interrupted.
					mStartupDelegate.onConfigurationReady();
					try {
						// The flag is checked and waited on under the same lock that appIsReady
						// holds, so its notify cannot slip in between.
						synchronized (impl) {
							if(!mAppIsReady)
							{
								impl.wait();
							}
						}
						Log.d(TAG, "waiting for splashes !");
						// If the images ended before this point, mSplashIsDone is already true and
						// no wait happens.
						synchronized (mSplashIsDoneSync) {
							if(!mSplashIsDone)
							{
								mSplashIsDoneSync.wait();
							}
						}								
					}
					catch (InterruptedException e) {
						Log.e(TAG, "Wait for appIsReady, InterruptedException: " + e.getMessage());
					}
					
					
					Log.d(TAG, "closing splashes !");
					// Removal touches views, so it is posted to the handler rather than run on
					// this thread.
					mRemoveSplashHandler.obtainMessage(1).sendToTarget();
					
				}
			}).start(); 
		}
	}

	/**
	 * Adds up every display time, e.g. delays of 2000 and 1500 give 3500; an empty list gives 0.
	 */
	private long calcTotalSplashTime() {
		long totalSplashTime = 0;
		for (int i = 0; i < mSplashScreens.size(); i++) {
			Pair<String, Long> pair = mSplashScreens.get(i);
			totalSplashTime += pair.second;
		}
		return totalSplashTime;
	}
	
	private void showSplash() {
		// Past the last image: the sequence is finished, but the view stays up until the app is
		// also ready.
		if (mCurrentDisplayImageIndex >= mSplashScreens.size()) {
			mSplashIsDone = true;			
			if (mAppIsReady) {
				removeSplash();				
			}
			
		} else {
			Pair<String, Long> pair = mSplashScreens.get(mCurrentDisplayImageIndex);
			String path = pair.first;
			long minTime = pair.second;
			
			try {
				// Created once and reused for each image until removeSplash drops it.
				if(mSplashView == null) {
					mSplashView = new ImageView(mActivity);
					mLayout.addView(mSplashView);
					mLayout.bringChildToFront(mSplashView);
					
				}
				
				// FIT_XY stretches the image over the whole frame, ignoring its aspect ratio.
				mSplashView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
				mSplashView.setScaleType(ImageView.ScaleType.FIT_XY);
				mSplashView.setAdjustViewBounds(false);

				InputStream ims = readImageFromFile(path);
				
				Bitmap bmpOriginal=BitmapFactory.decodeStream(ims);
				ims.close();
				// decodeStream returns null for data it cannot decode; throwing sends it to the
				// skip path below.
				if (bmpOriginal == null) {
					throw new IOException("not an image: " + path);
				}
				
				// a landscape image is rotated by 90 degrees counterclockwise before it is shown
				Bitmap bmResult = bmpOriginal;
				if ("landscape".equals(mOrientation)) {
				// A 1920x1080 image gives a 1080x1920 bitmap, drawn at (-420,-420) and rotated
				// about (960,540), so its centre lands at (540,960).
				bmResult=Bitmap.createBitmap(
						bmpOriginal.getHeight(),
						bmpOriginal.getWidth(), 
						Bitmap.Config.ARGB_8888);
				
				Canvas tempCanvas = new Canvas(bmResult);
				
				tempCanvas.rotate(-90, bmpOriginal.getWidth()/2,bmpOriginal.getHeight()/2);
				tempCanvas.drawBitmap(bmpOriginal,(bmpOriginal.getHeight()-bmpOriginal.getWidth())/2,(bmpOriginal.getHeight()-bmpOriginal.getWidth())/2, null);
				}
				
				mSplashView.setImageBitmap(bmResult);
			} catch (IOException ex) {
				// An image that cannot be read is skipped; the sequence goes on to its end.
				ex.printStackTrace();
			}							
			
			// Advanced even when the image failed, so a failed slot still takes its full delay.
			mCurrentDisplayImageIndex++;		

			Log.d(TAG, "next splash in: " + minTime);			
			
			// Timer.schedule throws IllegalArgumentException for a negative delay.
			mTimer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					// Runs on the Timer's thread, so the next image is posted back to the
					// handler's thread.
					mShowSplashHandler.obtainMessage(1).sendToTarget();
				}
			}, minTime);			
		}
		
	}

	private InputStream readImageFromFile(String path) throws IOException {

		InputStream ims = null;
		
		try {
			// Assets are tried first; a failure there falls through to the file system.
			ims = mActivity.getAssets().open(path);
			if (ims != null)
				return ims;			
		} catch (IOException e) {
		}
		
		if(ims == null) {
			try {
				// A missing or unreadable file's exception is passed up to showSplash, which skips
				// that image.
				ims = new BufferedInputStream(new FileInputStream(path));
			} catch (IOException ex) {
				Log.d(TAG, "showSplash exception on FileInputStream for path:" + path);
				throw ex;
			}
			
			if(ims != null) {
				return ims;
			}
		}
		
		Log.e(TAG, "showSplash didn't find file " + path);
		return null;
	}

	private void removeSplash() {
		if(mSplashView != null) {
			mLayout.removeView(mSplashView);
			// Nulling it makes the next showSplash create and add a fresh view.
			mSplashView = null;
		}		
		
		synchronized (mSplashIsDoneSync) {
			// Wakes show's thread if it waits for the images to end.
			mSplashIsDoneSync.notify();
		}
		
	}

	@Override
	public void appIsReady() {
		synchronized (this) {
			Log.d(TAG, "appIsReady splash ");
			// Notifying before setting the flag is harmless, since both happen under the lock the
			// waiter needs to recheck the flag.
			notify();
			mAppIsReady = true;
			// Without a startup delegate nothing waits to remove the splash once the images are done.
			if (mStartupDelegate == null && mSplashIsDone) {
				// showSplash with the index past the end takes its finished branch and, with
				// mAppIsReady now true, removes the view.
				mShowSplashHandler.obtainMessage(1).sendToTarget();
			}
		}		
	}

	@Override
	public void onResume(AppLifeCycleResumeState resumeState) {
		// Only a RESTART_APP resume replays the sequence; other resume states are ignored.
		if(resumeState == AppLifeCycleResumeState.RESTART_APP) {
			Log.d(TAG, "onResume splash restart app");
			mCurrentDisplayImageIndex = 0;
			// Posted so show runs on the handler's thread, where the views live.
			mShowHandler.obtainMessage(1).sendToTarget();
		}
	}

	@Override
	public void onPaused() {		
	}

}
