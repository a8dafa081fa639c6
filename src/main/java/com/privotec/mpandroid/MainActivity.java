/*
 * Runs a Cocos2d-x game activity that loads its native libraries, fills its service fields through
 * a Guice injector and hands each service a reference to itself before the lifecycle callbacks
 * drive them. onCreate sets up services, analytics, Chartboost and the requested orientation. The
 * overlay layout, ads and the publishing SDK ServiceManager are built once, on the first window
 * focus change, or straight away in onCreate when the previous instance saved its state.
 * mAppLifeCycleMgr stays null until initPSDK runs, so onPause and onResume check it first.
 * Notification intents from launch and from onNewIntent both go to LocalNotificationCallback.
 */
package com.privotec.mpandroid;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.privotec.mobile.services.ActionUtilsWrapperJni;
import com.privotec.mobile.services.AnalyticsService;
import com.privotec.mobile.services.AppLauncherService;
import com.privotec.mobile.services.AppRaterService;
import com.privotec.mobile.services.AppRewardedAdsDelegate;
import com.privotec.mobile.services.ApplicationService;
import com.privotec.mobile.services.AudioManagerService;
import com.privotec.mobile.services.AudioRecorder;
import com.privotec.mobile.services.CameraService;
import com.privotec.mobile.services.ChartboostServiceImpl;
import com.privotec.mobile.services.ConfigurationService;
import com.privotec.mobile.services.CopaHelper;
import com.privotec.mobile.services.EmailComposerService;
import com.privotec.mobile.services.GoogleServiceBridge;
import com.privotec.mobile.services.KeyValueStorage;
import com.privotec.mobile.services.LanguageService;
import com.privotec.mobile.services.LocalNotificationCallback;
import com.privotec.mobile.services.LocalNotificationReceiver;
import com.privotec.mobile.services.LocalNotificationService;
import com.privotec.mobile.services.NotificationService;
import com.privotec.mobile.services.PSDKServicesWrapperJni;
import com.privotec.mobile.services.ProgressDialogService;
import com.privotec.mobile.services.StartupDelegateImpl;
import com.privotec.mobile.services.TakeScreenShotInterface;
import com.privotec.mobile.services.UserDataService;
import com.privotec.mobile.services.VideoPlayerService;
import com.privotec.mobile.services.XmlService;
import com.privotec.mobile.services.YouTubeServiceBridge;
import com.privotec.mobile.services.di.DI;
import com.privotec.mobile.services.webview.WebViewService;
import com.privotec.publishingsdk.core.AnalyticsDelegate;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.PublishingSDKErrors;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.services.AppshelfDelegate;
import com.privotec.publishingsdk.services.LocationMgrDelegate;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Cocos2dxActivity{

	/**
	 * Thresholds for getDeviceIdiom on the whole-inch diagonal: below 6 is a phone, 6 to 7 is a
	 * mini tablet, and 8 or more is a tablet.
	 */
	public static final int PHONE_MAX_INCHES = 6;
	public static final int MINI_TABLET_INCHES = 8;
	/**
	 * Matched in onActivityResult, where a result with this code tells webViewService its web view
	 * was closed.
	 */
	public static final int  WEBVIEW_ACTIVITY_INTENT_REQUESTCODE = 1;

    /**
     * Inverse of mIsForeground, which onResume sets and onPause clears.
     */
    @Override
    protected boolean isAppInBackGround() {
        return !isForeground();
    }

    static {
        // Runs once, when the class is first initialized and before any activity method. If a
        // library is not found, UnsatisfiedLinkError makes class initialization fail.
        System.loadLibrary("cocos2d");
        System.loadLibrary("lua");
        System.loadLibrary("box2d");
        System.loadLibrary("game");
    }
    
    /**
     * Static, so it outlives the activity instance within the process. onSaveInstanceState sets
     * it, and the next onCreate reads it and clears it.
     */
    private static boolean			mActivityDestroyed = false;
    
    
    public boolean					isForeground() 			{ return mIsForeground; }
    public GoogleServiceBridge		getGoogleService()		{ return mGoogleService; }

    /**
     * True from the end of onResume until onPause. initPSDK reads it to decide whether the
     * lifecycle manager still needs an onResume.
     */
    private boolean mIsForeground = false;
    
	/**
	 * Filled by injectMembers in onCreate before any of them is used there.
	 */
	@Inject AppLauncherService          appLauncherService;
    @Inject EmailComposerService        mailService;
    @Inject CameraService               cameraService;
    @Inject AudioRecorder               audioRecorder;
	@Inject AudioManagerService			audioManagerService;
	@Inject AnalyticsService			analyticsService;
	@Inject ChartboostServiceImpl		mChartboostService;
    @Inject LanguageService	            languageService;
    @Inject WebViewService				webViewService;
	@Inject ConfigurationService        configurationService;
	@Inject NotificationService			notificationService;
    @Inject VideoPlayerService				videoPlayerService;
	@Inject UserDataService				userDataService;
	@Inject ApplicationService 			applicationService;
	@Inject AppRaterService 			appRaterService;
	@Inject ProgressDialogService 		mProgressDialog;
	@Inject GoogleServiceBridge 		mGoogleService;
	@Inject YouTubeServiceBridge		mYouTubeBridge;
    @Inject KeyValueStorage             mKeyValueStorage;
    @Inject LocalNotificationService mLocalNotificationService;

    /**
     * Makes initRelativeLayout build the layout, ads and ServiceManager at most once per activity
     * instance.
     */
    private boolean mAdsStarted = false;
    /**
     * Null until initPSDK runs; every other use checks for null first.
     */
    private AppLifeCycleMgr mAppLifeCycleMgr;
    /**
     * applicationStatus is passed through to the callback: onCreate sends 1 and onNewIntent sends
     * 2. Intents without a "notification_id" extra are ignored.
     */
    public static void handleNotification(Intent intent, int applicationStatus) {
    	if ( intent == null ) return;
        try {
            // getExtras returns null when the intent carries no extras, so such intents end here.
            Bundle extras = intent.getExtras();
            if (extras == null) return;
            String notificationId = extras.getString("notification_id");
            if (notificationId != null) {
                // Either extra may be missing; the resulting nulls are passed to the callback as
                // they are.
                String extra = extras.getString("extra_params");
                String message = extras.getString("notification_message");
                LocalNotificationCallback notCallback = new LocalNotificationCallback();
                notCallback.notificationTapped(notificationId, message, extra, applicationStatus);
            }
        } catch (Exception e) {
            // Any exception from reading extras or from the callback is printed and swallowed, so
            // the calling lifecycle method carries on.
            e.printStackTrace();
        }
    }

    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleNotification(intent, 2);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        try {
            // The injector is built from the application context, not from the activity.
            Injector injector = DI.createInjector(getApplicationContext());
            injector.injectMembers(this);
        } catch (Exception e) {
            if (Cocos2dxActivity.LOG_ENABLE) {
                System.out.println("MainActivity - Injector failed.");
            }
        }

		// Each service receives this activity before onCreate or later callbacks use it.
		appLauncherService.setMainActivity(this);
        mailService.setMainActivity(this);
        cameraService.setMainActivity(this);
		audioRecorder.setMainActivity(this);
		audioManagerService.setMainActivity(this);
		webViewService.setMainActivity(this);
		mLocalNotificationService.setMainActivity(this);
        LocalNotificationReceiver.setMainActivity(this);
        XmlService.setMainActivity(this);
        mKeyValueStorage.setMainActivity(this);
		mYouTubeBridge.setActivity(this);
        // The GL renderer serves as the TakeScreenShotInterface for mail screenshots;
        // waitForSurfaceCreation uses the same object.
        mailService.setScreenShotInterface(mGLSurfaceView.getRenderer());
		// While this activity has focus, hardware volume keys adjust the music stream.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		initAppRater();
		// The configuration service receives the activity before initAppsflyer is called.
		configurationService.setMainActivity(this);
		configurationService.initAppsflyer();
		// Started here so the device-info event below can be logged; onStart later calls
		// startAnalytics again.
		startAnalytics();
		// Logs the idiom from getDeviceIdiom together with the device model and Android release as
		// one event.
		analyticsService.logEventWithParam3(AnalyticsService.FLURRY_EVENT_DEVICE_INFO,
				AnalyticsService.FLURRY_PARAM_DEVICE_IDIOM, 			this.getDeviceIdiom(),
				AnalyticsService.FLURRY_PARAM_DEVICE_MODEL, 			Build.MODEL,
				AnalyticsService.FLURRY_PARAM_DEVICE_SYSTEM_VERSION, 	Build.VERSION.RELEASE,
				false);

		// Initialize Chartboost
		mChartboostService.initialized(this, configurationService.get("chartboostId"), configurationService.get("chartboostSignature"));

        // Any value other than exactly "landscape", including a missing key, gives portrait.
        String orientation = configurationService.get("orientation");
        if ("landscape".equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Set up in onCreate because onResume calls mInterstitialAdGeneratorService.onResume on
        // every resume.
        initInterstitialAdGeneratorService();

        // After a restore from saved state, the layout and ads are built here instead of waiting
        // for focus. The flag is cleared so this happens once.
        if (mActivityDestroyed) {
            mActivityDestroyed = false;
            initRelativeLayout();
            handleAds();
		}

		// Status 1 marks the intent that launched this instance.
		handleNotification(getIntent(), 1);
		// Initialized last; onPause and onResume pause and resume the dialog through this service.
		mProgressDialog.initService(this);
	}

    /**
     * Returns true only when splash.json is read and parsed; a missing file, read error or JSON
     * error returns false. Entries parsed before a JSON error stay added. For example, if the
     * third entry lacks "mintime", the first two remain and the caller still adds its fallback
     * image.
     */
    private boolean initializeSplashScreen(final ServiceManager sm)
    {
        String sJson;
        try {
            InputStream is = getAssets().open("splash.json");

            // The buffer is sized from available() and filled by a single read call.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            // Bytes are decoded with the platform default charset.
            sJson = new String(buffer);

        } catch (FileNotFoundException e) {
            if (Cocos2dxActivity.LOG_ENABLE) {
                System.out.println("initializeSplashScreen the file splash.json does not exist");
            }
            return false;
        } catch (IOException e) {
            if (Cocos2dxActivity.LOG_ENABLE) {
                System.out.println("initializeSplashScreen failed to read the file splash.json, IOException: " + e.getMessage());
            }
            return false;
        }

        // add the splash images
        try {
            JSONObject jObject = new JSONObject(sJson);
            // Expected shape is an object with a "splash" array whose items each hold "imagepath"
            // and "mintime".
            JSONArray jArray = jObject.getJSONArray("splash");
            for (int i=0; i < jArray.length(); i++)
            {
                JSONObject oObject = jArray.getJSONObject(i);
                String imagePath = oObject.getString("imagepath");
                long minTime = oObject.getLong("mintime");
                // The minimum time is raised to at least 1000, so a mintime of 400 becomes 1000
                // and 2500 stays 2500.
                sm.addSplashImage(imagePath, Math.max(minTime, 1000L));
            }
        } catch (JSONException e) {
            if (Cocos2dxActivity.LOG_ENABLE) {
                System.out.println("initializeSplashScreen failed to parse the file splash.json, JSONException: " + e.getMessage());
            }
            return false;
        }
        return true;
    }

	/**
	 * Checks once, under the renderer's monitor. If getGL() is null, it waits until another thread
	 * notifies that monitor; an interrupt ends the wait and is only logged.
	 */
	public void waitForSurfaceCreation() {
		TakeScreenShotInterface screenShot = mGLSurfaceView.getRenderer();
		synchronized (screenShot) {
			if (screenShot.getGL() == null) { // if we get true then GL is not initialized yet
				try {
	    			screenShot.wait();
	    		} catch (InterruptedException e) {
	                if (Cocos2dxActivity.LOG_ENABLE) {
	                    System.out.println("waitForSurfaceCreation failed to wait, InterruptedException: " + e.getMessage());
	                }
	    		}
			}
		}
	}
	
	private  void initAppRater() {
		// The rater receives the activity's handler together with the application and
		// configuration services.
		appRaterService.setMainActivity(this, mHandler,applicationService,configurationService);	
	}

	@Override
	protected void onStart() {
		super.onStart();
		mChartboostService.onStart();
		// Any web view still open is closed whenever the activity starts again.
		webViewService.closeWebView();
		mGoogleService.connect();
        startAnalytics();

		//Check COPA status and update analytics
		CopaHelper cp = new CopaHelper();
		// COPA status is written to analytics on every start.
		cp.writeAnalitics();
	}

    /**
     * Mirrors onStart: stops Chartboost, disconnects the Google service and stops analytics.
     */
    protected void onStop() {
		super.onStop();
		mChartboostService.onStop();
		mGoogleService.disConnect();
        stopAnalytics();
	}

    /**
     * Starts analytics with config.json's "analyticsKey" on the back end "analyticsProvider" names:
     * "google" for Google Analytics, Flurry otherwise.
     */
    private void startAnalytics() {
        analyticsService.setMainActivity(this);
        // The second argument is true whenever the provider is not exactly "google", including
        // when the key is missing.
        analyticsService.start(configurationService.get("analyticsKey"), !"google".equals(configurationService.get("analyticsProvider")));
    }

    private void stopAnalytics() {
        analyticsService.stop();
    }
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Tells the next onCreate to build the layout and ads at once.
		mActivityDestroyed = true;
	}
	
	@Override
	public void onBackPressed() {
		// If Chartboost's close returns true, the back press goes no further; otherwise, or with
		// no Chartboost service, the default behavior runs.
		if (mChartboostService == null || !mChartboostService.close()) {
            super.onBackPressed();
        }
	}

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change, gaining or losing, but only the first call does any work.
        initRelativeLayout();
    }

    private void initRelativeLayout() {
        if (!mAdsStarted) {
            // The flag is set before any setup, so a later focus change cannot start a second
            // setup.
            mAdsStarted = true;
            initAdGeneratorService();
            // A full-size RelativeLayout is added over mFramelayout as the container for overlay
            // views such as the YouTube player.
            mRelativeLayout = new RelativeLayout(this);
            RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mRelativeLayout.setLayoutParams(rlParams);
            mFramelayout.addView(mRelativeLayout);
            mYouTubeBridge.setRelativeLayout(mRelativeLayout);
            initPSDK();
            super.initAds();
        }
    }

    private void initPSDK() {
        // The orientation string comes from isLandscapeOrientation, while the rewarded-ads flag
        // below compares the raw "orientation" value.
        ServiceManager sm = ServiceManager.setup(configurationService.get("store"), languageService.getPreferredLanguage(), configurationService.isLandscapeOrientation() ? "landscape" : "portrait", this);
        // Splash and app shelf are configured on the manager before sm.start is called.
        initPSDKSplash(sm);
        initPSDKAppShelfService(sm);
        {
            Map<String, String> adsConfig = configurationService.getAdsConfig();
            // Rewarded ads are set up only when the ads config is non-null and non-empty.
            if (adsConfig != null && !adsConfig.isEmpty()) {
                Boolean isLandscape = false;
                String orientation = configurationService.get("orientation");
                if (orientation != null && orientation.equals("landscape")) {
                    isLandscape = true;
                }

                sm.setupRewardedAds(new AppRewardedAdsDelegate(this, isLandscape), adsConfig);
            }
        }
        // Publishing SDK analytics are forwarded to analyticsService. init and endSession do
        // nothing.
        sm.initializeAnalyticsWithDelegate(new AnalyticsDelegate() {
            @Override
            public void init(String apiKey) {
                // not implemented
            }

            @Override
            public void logEvent(String event, Map<String, String> parameters, boolean timed) {
                // Keys and values are filled in the same entry order, so index i of each list
                // belongs to the same parameter. Null parameters give two empty lists.
                List<String> keys = new ArrayList<String>();
                List<String> values = new ArrayList<String>();
                if (parameters != null) {
                    for(Map.Entry<String, String> param:parameters.entrySet()) {
                        keys.add(param.getKey());
                        values.add(param.getValue());
                        System.out.println(param.getKey()+"/"+param.getValue());
                    }
                }
                analyticsService.logEventWithParamsDict(event, keys, values, timed);
            }

            @Override
            public void endLogEvent(String event, Map<String, String> parameters) {
                // The parameters are ignored; only the event name ends the timed event.
                analyticsService.endTimedEvent(event);
            }

            @Override
            public void endSession() {
                // not implemented
            }
        });
        sm.start();

        // A numeric string such as "3" sets level 3; an empty, missing or non-numeric value leaves
        // the SDK default.
        String psdkLogLevel = configurationService.get("psdkLogLevel");
        if(psdkLogLevel != null && !psdkLogLevel.isEmpty()) {
            try {
                Integer logLevel = Integer.parseInt(psdkLogLevel);
                sm.setLogLevel(logLevel);
            } catch (NumberFormatException e) {
                // level not set, keep using DefaultLogLevel
            }
        }

        mAppLifeCycleMgr = sm.getAppLifeCycleMgr();
        float rTime;
        // Minutes are converted to seconds, and the default is 3600 seconds. For example, "2.5"
        // becomes 150.
        String restartTime = configurationService.get("pauseMinutesBeforeRestart");
        if (restartTime == null || restartTime.isEmpty()) {
            rTime = 60 * 60;
        } else {
            rTime = (float) (Float.parseFloat(restartTime)*60.0);
        }

        float sTime;
        // Taken in seconds, with a default of 300.
        String sessionTime = configurationService.get("pauseSecondsBeforeNewSession");
        if(sessionTime == null || sessionTime.isEmpty()) {
            sTime = 5 * 60;
        } else {
            sTime = Float.parseFloat(sessionTime);
        }
        // Both values are truncated to whole seconds, session time first; for example, "90.7"
        // passes 90.
        mAppLifeCycleMgr.setConfigParams((long) sTime, (long) rTime);

        // onResume is called here only when the activity's own onResume already ran, before
        // mAppLifeCycleMgr existed, and so skipped it; from onCreate that onResume is still to come.
        if (mIsForeground) {
            mAppLifeCycleMgr.onResume();
        }
    }

    private void initPSDKSplash(ServiceManager sm) {
        // The localized path is "<language>.lproj/Default.png", for example
        // "fr.lproj/Default.png". If that asset cannot be opened, "Default.png" is used. This path
        // is added, with time 1000, only when splash.json is unusable.
        sm.setupSplash(new StartupDelegateImpl(this));

        String prefLang = languageService.getPreferredLanguage();
        String splashScreenPath = prefLang+".lproj/Default.png";

        try {
            /* Check that the localized splash exists */
            getResources().getAssets().open(splashScreenPath).close();
        } catch (IOException e) {
            splashScreenPath = "Default.png";
        }

        if (!initializeSplashScreen(sm)) {
            sm.addSplashImage(splashScreenPath, 1000L);
        }
    }

    private void initPSDKAppShelfService(ServiceManager sm) {
        // Handle appshelf
        {
            String usePlatformAppshelf = configurationService.get("usePlatformAppshelf");
            // The whole app-shelf and location setup is skipped only when usePlatformAppshelf is
            // exactly "yes".
            if (usePlatformAppshelf == null || usePlatformAppshelf.compareTo("yes") != 0) {
                Map<String, String> locations = null;
                // The format is comma-separated name=id pairs, so "menu=12,pause=34" gives
                // {menu:12, pause:34}. A repeated name keeps its last id, and an empty or missing
                // value leaves locations null.
                String sLocations = configurationService.get("appshelfLocations");
                if (sLocations != null && !sLocations.isEmpty()) {
                    String[] arrLocations = sLocations.split(",");
                    locations = new HashMap<String, String>(arrLocations.length);

                    for (String location : arrLocations) {
                        String[] locationAndId = location.split("=");
                        locations.put(locationAndId[0], locationAndId[1]);
                    }
                }

                // Shelf events go to native code, and requested sounds are played as effects
                // through Cocos2dxHelper.
                sm.setupAppShelfService(configurationService.get("appShelfDomain"), configurationService.get("appShelfServerDomain"), locations, new AppshelfDelegate() {
                    @Override
                    public void onStartAnimationEnded() {
                        ActionUtilsWrapperJni actionUtils = new ActionUtilsWrapperJni();
                        actionUtils.onAppshelfStartAnimationEnded();
                    }

                    @Override
                    public void onPlaySound(String soundFilePath) {
                        Cocos2dxHelper.playEffectWithPitch(soundFilePath, 1.0f, 0.0f, 1.0f, 1);
                        System.out.println("please play me: " + soundFilePath);
                    }
                });
                // Every location callback is forwarded to native code through a new
                // PSDKServicesWrapperJni.
                sm.setupLocationMgrService(null, null, new LocationMgrDelegate() {
                    @Override
                    public void onLocationLoaded(String location) {
                        PSDKServicesWrapperJni psdkJniWrapper = new PSDKServicesWrapperJni();
                        psdkJniWrapper.onLocationLoaded(location);
                    }

                    @Override
                    public void onLocationFailed(String location, PublishingSDKErrors error) {
                        PSDKServicesWrapperJni psdkJniWrapper = new PSDKServicesWrapperJni();
                        psdkJniWrapper.onLocationFailed(location);
                    }

                    @Override
                    public void onShown(String location) {
                        //call jni method onAppShelfShown
                        PSDKServicesWrapperJni psdkJniWrapper = new PSDKServicesWrapperJni();
                        psdkJniWrapper.onAppShelfShown(location);
                    }

                    @Override
                    public void onClosed(String location) {
                        // A shelf closed by the back button sets state 0 and runs
                        // onBackPressedOldBehavior; any other close sets state 1. Both then notify
                        // native code.
                        if (sm.getAppShelfService().isClosedByBackButton()) {
                            Cocos2dxActivity.setState(0);
                            onBackPressedOldBehavior();
                        } else {
                            Cocos2dxActivity.setState(1);
                        }
                        //call jni method onAppShelfClose
                        PSDKServicesWrapperJni psdkJniWrapper = new PSDKServicesWrapperJni();
                        psdkJniWrapper.onAppShelfClose(location);
                    }

                    @Override
                    public void onConfigurationLoaded() {
                        // not implemented
                    }
                });
            }
        }
    }

	@Override
	protected void onPause() {
		// Cleared first, so isAppInBackGround reports true while the rest of the pause runs.
		mIsForeground = false;

        // Null until initPSDK has run.
        if(mAppLifeCycleMgr != null) {
            mAppLifeCycleMgr.onPaused();
        }

		if(mChartboostService != null) {
			// Any open Chartboost view is closed whenever the activity pauses.
			mChartboostService.close();
		}
		mProgressDialog.pauseProgressDialog();
		
		// super.onPause runs last, after the services are paused.
		super.onPause();
	}

    @Override
    protected void onResume() {
    	// super.onResume runs first, and the foreground flag is set only after the lifecycle
    	// manager and interstitials are resumed.
    	super.onResume();

        if (mAppLifeCycleMgr != null) {
            mAppLifeCycleMgr.onResume();
        }

    	// Safe to call here because onCreate always initializes the interstitial service.
    	mInterstitialAdGeneratorService.onResume();
    	mIsForeground = true;
    	mProgressDialog.resumeProgressDialogIfNeeded();
    	if (mYouTubeBridge != null) {
    		mYouTubeBridge.reloadYouTubeUrl();
    	}
    }

	/**
	 * The diagonal is sqrt((width/xdpi)² + (height/ydpi)²), truncated to whole inches. For
	 * example, 1080×1920 at 420 dpi gives sqrt(6.61 + 20.90) ≈ 5.25, which becomes 5.
	 */
	private int getScreenInches() {
		DisplayMetrics dm = new DisplayMetrics();
	    WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	    wm.getDefaultDisplay().getMetrics(dm);
	    // widthPixels is an int but xdpi is a float, so the division keeps its fraction.
	    double x = Math.pow(dm.widthPixels/dm.xdpi,2);
	    double y = Math.pow(dm.heightPixels/dm.ydpi,2);
	    double screenInches = Math.sqrt(x+y);
		return (int) screenInches;
	}
	
	private String getDeviceIdiom() {
		int screenInches = getScreenInches();
		if (screenInches < PHONE_MAX_INCHES) 		return AnalyticsService.FLURRY_VALUE_DEVICE_IDIOM_PHONE;
		else if (screenInches < MINI_TABLET_INCHES) return AnalyticsService.FLURRY_VALUE_DEVICE_IDIOM_MINI_TABLET;
		else 										return AnalyticsService.FLURRY_VALUE_DEVICE_IDIOM_TABLET;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The three Google request codes go to the bridge, the web view code goes to
		// webViewService, and all other codes go to super.
		switch (requestCode) {
        	case WEBVIEW_ACTIVITY_INTENT_REQUESTCODE:
        		webViewService.onWebViewClosed();
        		break;
            case GoogleServiceBridge.REQUEST_RESOLVE_ERROR:
            case GoogleServiceBridge.GOOGLE_SERVICE_SHOW_LEADER:
            case GoogleServiceBridge.GOOGLE_SERVICE_SHOW_ACHIEVEMENT:
                mGoogleService.onActivityResult(requestCode, resultCode, data);
                break;
        	default:
        		super.onActivityResult(requestCode, resultCode, data);
        		break;
		}
	}

	/**
	 * Builds and shows the dialog on the UI thread. Only the positive and negative buttons are
	 * added.
	 */
	public void displayMuteAlert(final String title, final String message, final String OkString, 
			final String helpString, final String dontShowAgainString) {
		final Context context = this;
		this.runOnUiThread(new Runnable() {
            public void run() 
            {
	           try {
	    		   	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	    		        @Override
	    		        public void onClick(DialogInterface dialog, int which) {
	    		        	String buttonName = null;
	    		            switch (which){
	    		            	case DialogInterface.BUTTON_POSITIVE:
	    		            		buttonName = AnalyticsService.FLURRY_VALUE_MUTE_ALERT_BUTTON_OK;
	    		            		break;
	    		            	case DialogInterface.BUTTON_NEUTRAL:
	    		            		// not implemented
	    		            		break;
	    		            	case DialogInterface.BUTTON_NEGATIVE:
	    		            		// "Don't show again" stores show_mute_alert as "0" and saves
	    		            		// it before the choice is logged.
	    		            		MainActivity.this.userDataService.put("show_mute_alert", "0");
	    		            		MainActivity.this.userDataService.save();
	    		            		buttonName = AnalyticsService.FLURRY_VALUE_MUTE_ALERT_BUTTON_DONT_SHOW_AGAIN;
	    		            		break;
	    		            }
	    		            // A dialog dismissed without pressing a button logs nothing.
	    		            if (buttonName != null) {
	    		            	analyticsService.logEventWithParam(AnalyticsService.FLURRY_EVENT_MUTE_ALERT, AnalyticsService.FLURRY_PARAM_MUTE_ALERT_BUTTON, buttonName, false);
	    		            }
	    		        }
	    		    };
	
	    		    AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    		    builder.setTitle(title).setMessage(message)
	    		    	   .setPositiveButton(OkString, dialogClickListener)
	    		    	   .setNegativeButton(dontShowAgainString, dialogClickListener)
	    		    	   .show();
	           } catch (Exception e) {
	               // Any failure while building or showing the dialog is printed and does not
	               // propagate.
	               System.out.println("mainActivity - displayMuteAlert failed: "+e.getMessage());
	           }
            }
        });
	}

    /**
     * Null until initRelativeLayout has run.
     */
    public RelativeLayout getRelativeLayout() {
        return mRelativeLayout;
    }
}
