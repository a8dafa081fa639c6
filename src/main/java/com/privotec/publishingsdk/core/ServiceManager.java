/*
 * Keeps one shared registry that collects settings for the SDK's optional services and then builds
 * those services by reflection, from implementation classes looked up by name at runtime. Callers
 * first call setup to create the singleton, then any setup* methods and addSplashImage, whose
 * values wait in private parameter holders. Next, start (or unityStart, which runs start on the UI
 * thread and waits) creates the lifecycle manager and the logger, then builds each service whose
 * parameters were given. To build a service it loads a named class, calls a declared constructor
 * with the stored values, sometimes calls a further method, then casts the object to its public
 * interface.
 */
package com.privotec.publishingsdk.core;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.Pair;
import android.widget.RelativeLayout;

import com.privotec.publishingsdk.core.utils.LocationInternalDelegate;
import com.privotec.publishingsdk.core.utils.PublishingSDKAppLogger;
import com.privotec.publishingsdk.services.AppShelfService;
import com.privotec.publishingsdk.services.AppshelfDelegate;
import com.privotec.publishingsdk.services.Banners;
import com.privotec.publishingsdk.services.BannersDelegate;
import com.privotec.publishingsdk.services.GameLevelData;
import com.privotec.publishingsdk.services.LocationMgr;
import com.privotec.publishingsdk.services.LocationMgrDelegate;
import com.privotec.publishingsdk.services.RewardedAdsDelegate;
import com.privotec.publishingsdk.services.RewardedAdsService;
import com.privotec.publishingsdk.services.RuntimeConfig;
import com.privotec.publishingsdk.services.Splash;
import com.privotec.publishingsdk.services.YouTubeWebView;
import com.privotec.publishingsdk.services.YouTubeWebViewDelegate;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances come only from setup, which stores one in the static field. The constructor is
 * protected, so only this class, its package and subclasses can call it directly.
 */
public class ServiceManager {
    /**
     * The single shared instance. It is null until the first setup call, and instance asserts that
     * it is set.
     */
    protected static ServiceManager mServiceManager = null;
    private static final String TAG = ServiceManager.class.getSimpleName();
    /**
     * Set by the first start call before any service is built, so every later start call skips
     * building and returns true.
     */
    private boolean mWired = false;

    /**
     * Starts with a null delegate, so getAnalytics returns an object even before
     * initializeAnalyticsWithDelegate replaces it.
     */
    private Analytics mAnalytics = new Analytics(null);
    /**
     * The service fields (GameLevelData, RuntimeConfig, LocationMgr, AppShelfService, Splash,
     * RewardedAdsService, Banners) stay null until start builds them. The YouTube field is filled
     * on demand by createYouTubeWebView instead.
     */
    private GameLevelData mGameLevelData;
    private RuntimeConfig mRuntimeConfig;
    private LocationMgr mLocationMgr;
    private AppShelfService mAppShelfService;
    /**
     * Created in start, registered with the logger, and passed to the constructors of
     * RuntimeConfig, LocationMgr, AppShelfService, Splash, RewardedAdsService and Banners.
     */
    private AppLifeCycleMgr mAppLifeCycleMgr;
    protected GlobalParams mGlobalParams;
    /**
     * Each *Params field is filled once by its setup method and read by start. A null holder means
     * start skips that service.
     */
    private GameLevelDataParams mGameLevelDataParams;
    private RuntimeConfigParams mRuntimeConfigParams;
    private LocationMgrParams mLocationMgrParams;
    private AppShelfParams mAppShelfParams;
    private SplashParams mSplashParams;
    private Splash mSplash;
    private RewardedAdsService mRewardedAdsService;
    private RewardedAdsParams mRewardedAdsParams;
    /**
     * Created by start with level Error and null before that, so setLogLevel has no effect and
     * getLogger returns null until start has run.
     */
    protected PublishingSDKAppLogger mLogger;
    /**
     * Holds the service object from createYouTubeService, cast to YouTubeWebView. It is created
     * the first time addYouTubeViewToService finds it null, and is kept and reused after that.
     */
    private YouTubeWebView mYouTubeService;
    private Banners mBanners;
    private BannersParams mBannersParams;
    
    /**
     * App-wide values shared by the builders. Store, language and orientation go to several
     * constructors, and the activity is both a constructor argument and the target of
     * runOnUiThread in unityStart.
     */
    protected class GlobalParams {
        private String store;
        private String language;
        private Activity activity;
        private String orientation;
        /**
         * Built from the activity in the constructor. It is passed to the logger, to
         * RuntimeConfig's initialize, to AppShelfService and to Banners, and setupRewardedAds
         * reads its app version.
         */
        public PublishingSDKAppInfo appInfo;
        
        /**
         * Built once by the ServiceManager constructor. Nothing here reassigns these fields later,
         * so setLanguage leaves the stored language unchanged.
         */
        public GlobalParams(String _store, String _language, String _orientation, Activity _activity) {
            store = _store;
            language = _language; 
            activity = _activity;
            orientation = _orientation;
            appInfo = new PublishingSDKAppInfo(activity);
        }
    }
    
    /**
     * Extends RuntimeConfigParams so start can pass this same object to createRuntimeConfig, which
     * reads only domain and timeout. localBaseDir is read later by initializeGameLevelData.
     */
    private class GameLevelDataParams extends RuntimeConfigParams{
        private String localBaseDir;
    }
    
    /**
     * domain becomes the base of the HttpConnector handed to RuntimeConfig's initialize, and
     * timeout is passed through unchanged.
     */
    private class RuntimeConfigParams {
        protected String domain;
        protected long timeout;
    }
    
    /**
     * setupLocationMgrService takes the fallback domain first, but createLocationMgr passes
     * serverDomain before fallbackDomain to the constructor.
     */
    private class LocationMgrParams {
        private LocationMgrDelegate delegate;
        private String serverDomain;
        private String fallbackDomain;
    }
    
    /**
     * The two domains and the delegate go to the AppShelfService constructor. locations is handed
     * to the location manager's initLocations once both objects exist.
     */
    private class AppShelfParams {
        private Map<String, String> locations;
        private String serverDomain;
        private String fallbackDomain;
        private AppshelfDelegate delegate;
    }
    
    /**
     * keys is the caller's own map object. setupRewardedAds adds store and appVersion entries to
     * it before it reaches the service constructor.
     */
    private class RewardedAdsParams {
        private RewardedAdsDelegate delegate;
        private Map<String, String> keys;
    }

    /**
     * splashScreens starts empty in setupSplash and grows through addSplashImage. Each pair holds
     * an image path and its minimum display time.
     */
    private class SplashParams {
        StartupDelegate delegate;
        List<Pair<String, Long>> splashScreens;
    }
    
    /**
     * All three values go unchanged to the Banners constructor, together with app info, language
     * and orientation from the global parameters.
     */
    private class BannersParams {
        Map<String, String> config;
        RelativeLayout layout;
        BannersDelegate delegate;        
    }
    
    
    /**
     * Only setup calls this. It captures the global parameters and builds no service; that waits
     * for start.
     */
    protected ServiceManager(String _store, String _language, String _orientation, Activity _activity) {
        mGlobalParams = new GlobalParams(_store, _language, _orientation, _activity);
    }
    
    /**
     * Creates the singleton on the first call only. Later calls ignore their arguments and return
     * the existing instance, so the first caller fixes store, language, orientation and activity.
     */
    public static ServiceManager setup(String _store, String _language, String _orientation, Activity _activity) {
        if (mServiceManager == null) {
            mServiceManager = new ServiceManager(_store, _language, _orientation, _activity);
        }
        return mServiceManager;
    }

    /**
     * Fails with a JUnit assertion error, rather than returning null, if setup has not run yet.
     */
    public static ServiceManager instance() {
        Assert.assertNotNull(mServiceManager);
        return mServiceManager;
    }

    /**
     * Like every setup* method here, only the first call stores values and repeats are ignored.
     * Setting this makes start build RuntimeConfig from this domain and timeout, then
     * GameLevelData, and it takes precedence over setupRuntimeConfig.
     */
    public void setupGameLevelData(String _domain, String _localBaseDir, long _timeout) {
        if (mGameLevelDataParams == null) {
            mGameLevelDataParams = new ServiceManager.GameLevelDataParams();
            mGameLevelDataParams.domain = _domain;
            mGameLevelDataParams.localBaseDir = _localBaseDir;
            mGameLevelDataParams.timeout = _timeout;
        }
    }

    /**
     * Read by start only when setupGameLevelData was not called. Otherwise these values are stored
     * but not read by anything in this class.
     */
    public void setupRuntimeConfig(String _domain, long _timeout) {
        if (mRuntimeConfigParams == null) {
            mRuntimeConfigParams = new ServiceManager.RuntimeConfigParams();
            mRuntimeConfigParams.domain = _domain;
            mRuntimeConfigParams.timeout = _timeout;
        }
    }

    /**
     * Also needed for the app shelf: start builds AppShelfService only inside the branch that
     * first built LocationMgr, so app shelf parameters given without these are never used.
     */
    public void setupLocationMgrService(String _fallbackDomain, String _serverDomain, LocationMgrDelegate _delegate) {
        if (mLocationMgrParams == null) {
            mLocationMgrParams = new ServiceManager.LocationMgrParams();
            mLocationMgrParams.delegate = _delegate;
            mLocationMgrParams.serverDomain = _serverDomain;
            mLocationMgrParams.fallbackDomain = _fallbackDomain;
        }
    }
    
    /**
     * Turns a JSON object string into the locations map and forwards it to setupAppShelfService.
     * For example, {"a":"x","b":"y"} yields a map holding a to x and b to y. Nothing is parsed
     * once the app shelf parameters are already set.
     */
    public void setupUnityAppShelfService(String _fallbackDomain, String _serverDomain, String _locationsJson, AppshelfDelegate _delegate) {
        if (mAppShelfParams == null) {
            
            Map<String, String> _locations = new HashMap<String, String>();
            try {
                // A JSONException, thrown either while parsing or by any getString call, jumps to
                // the catch. Pairs added before the exception stay in the map.
                JSONObject jsonObj = new JSONObject(_locationsJson);
                Iterator<String> itr = jsonObj.keys();
                while (itr.hasNext()) {
                    String key = itr.next();
                    String value = jsonObj.getString(key);
                    if (value != null) {
                        _locations.put(key,  value);
                    }
                }
            } catch (JSONException je) {
                Log.e(TAG, "ServiceManager::setupUnityAppShelfService " + je.toString());
                // On a parse failure one entry is added, with key MoreApps and value 1. Malformed
                // input such as "{" fails in the JSONObject constructor, so the map ends up
                // holding just that entry.
                _locations.put("MoreApps", "1");
            }
            
            // The forwarded call is what fills mAppShelfParams. The outer null check only avoids
            // parsing again once it is set.
            setupAppShelfService(_fallbackDomain, _serverDomain, _locations, _delegate);
        }
    }
    
    /**
     * The map is stored as given, not copied, so changes the caller makes before start are seen
     * when start passes it to initLocations.
     */
    public void setupAppShelfService(String _fallbackDomain, String _serverDomain, Map<String, String> _locations, AppshelfDelegate _delegate) {
        if (mAppShelfParams == null) {
            mAppShelfParams = new ServiceManager.AppShelfParams();
            mAppShelfParams.locations = _locations;
            mAppShelfParams.serverDomain = _serverDomain;
            mAppShelfParams.fallbackDomain = _fallbackDomain;
            mAppShelfParams.delegate = _delegate;
        }
    }
    
    /**
     * Logs each incoming key and value, then stores the delegate and the map. A null map skips
     * both the logging and the added entries, and the service constructor then receives null for
     * its keys.
     */
    public void setupRewardedAds(RewardedAdsDelegate _delegate, Map<String, String> _keys) {
        
        if (mRewardedAdsParams == null) {
            if (_keys != null) {
                for (Map.Entry<String, String> entry: _keys.entrySet())
                {
                    Log.d(TAG, "setupRewardedAds:keys - " + entry.getKey() + "/" + entry.getValue());
                }
            }
            
            mRewardedAdsParams = new ServiceManager.RewardedAdsParams();
            mRewardedAdsParams.delegate = _delegate;
            mRewardedAdsParams.keys = _keys;
            // Adds two entries to the caller's map, replacing any the caller gave under those
            // keys: store from the global parameters and appVersion from app info. For example,
            // {zone: z1} becomes {zone: z1, store: the setup store, appVersion: the app's
            // version}.
            if (mRewardedAdsParams.keys != null) {
                mRewardedAdsParams.keys.put("store", mGlobalParams.store);
                mRewardedAdsParams.keys.put("appVersion", mGlobalParams.appInfo.getAppVer());
            }
        }
    }
    
    /**
     * Registers the startup delegate and an empty image list. addSplashImage must come after this
     * call, and start builds the splash only when this holder exists.
     */
    public void setupSplash(StartupDelegate _delegate) {
        if (mSplashParams == null) {
            mSplashParams = new ServiceManager.SplashParams();
            mSplashParams.delegate = _delegate;
            mSplashParams.splashScreens = new ArrayList<Pair<String, Long>>();
        }
    }

    /**
     * Stores the values read by createBannersService. The layout object is passed to the Banners
     * constructor as is.
     */
    public void setupBanners(Map<String, String>_config, RelativeLayout _layout, BannersDelegate _delegate) {
        if (mBannersParams == null) {
            mBannersParams = new ServiceManager.BannersParams();
            mBannersParams.config = _config; 
            mBannersParams.layout = _layout;
            mBannersParams.delegate = _delegate;
        }
    }
    
    /**
     * Asserts that setupSplash ran first, then appends one pair. For example,
     * addSplashImage("a.png", 1500) appends ("a.png", 1500L). Images keep their call order, and
     * those added before start are in the list passed to setSplashScreens.
     */
    public void addSplashImage(String _imagePath, long _minDisplayTime) {
        Assert.assertNotNull(mSplashParams);
        
        mSplashParams.splashScreens.add(new Pair<String, Long>(_imagePath, Long.valueOf(_minDisplayTime)));
    }

    /**
     * Replaces the Analytics object on each call, so code that got an earlier one from
     * getAnalytics keeps the old delegate.
     */
    public void initializeAnalyticsWithDelegate(AnalyticsDelegate _delegate) {
        mAnalytics = new Analytics(_delegate);
    }
    
    /**
     * Forwards only to services that start has already built. The stored global language is not
     * changed, so services built afterwards, and Banners, keep the language given to setup.
     */
    public void setLanguage(String _language) {
        if (mAppShelfService != null) {
            mAppShelfService.setLanguage(_language);
        }
        
        if (mGameLevelData != null) {
            mGameLevelData.setLanguage(_language);
        }
    }
    
    /**
     * Ignored before start creates the logger, and for levels outside PublishingSDKAppLogger.None
     * to PublishingSDKAppLogger.Info inclusive. A level in range is written straight into the
     * logger's field.
     */
    public void setLogLevel(int _level) {
        if ((mLogger != null) && (_level >= PublishingSDKAppLogger.None && _level <= PublishingSDKAppLogger.Info)) {
            mLogger.mLogLevel = _level;
        }
    }
    
    /**
     * Runs start on the activity's UI thread and blocks the calling thread until it finishes, then
     * returns start's result. With a null activity it logs and returns false without calling
     * start.
     */
    public boolean unityStart() {
        boolean isRet = false;
        
        if (mGlobalParams.activity == null) {
            Log.e(TAG, "unityStart:: null activity !!");
        }
        else {
            // The anonymous Runnable may only capture effectively final locals, so a one-element
            // list serves as the holder it can write to. It starts as false.
            final List<Boolean> result = new ArrayList<Boolean>();
            result.add(false);
            
            // Inside run, this is the Runnable itself, so run locks the same object the caller
            // waits on. notify wakes the caller after the result is stored.
            Runnable r = new Runnable() {
                public void run() {
                    synchronized (this) {
                        result.set(0,  start());
                        notify();
                    }
                }
            };
            
            // The caller takes the lock before posting, and wait releases it. So run cannot enter
            // its block and notify until the caller is already waiting.
            synchronized (r) {
                mGlobalParams.activity.runOnUiThread(r);
                try {
                    r.wait();
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                    result.set(0,  false);
                }
            }            

            Log.d(TAG, "unityStart return with " + result.get(0).toString());

            isRet = result.get(0);
        }
        
        return isRet;
    }
    
    /**
     * Builds each configured service in a fixed order: Splash, then RuntimeConfig and possibly
     * GameLevelData, then LocationMgr with AppShelfService, then Banners, then RewardedAdsService.
     * Returns false if any builder throws. Services built before the failure stay set, and later
     * ones are not built.
     */
    public boolean start() {
        
        boolean isRet = true;
        
        if (mWired == false) {
            mWired = true;
            mAppLifeCycleMgr = new AppLifeCycleMgr();

            // The lifecycle manager must exist before the builders run, because most of them pass
            // it to a constructor. The logger is registered with it first.
            mLogger = new PublishingSDKAppLogger(mGlobalParams.store, mGlobalParams.appInfo);
            mLogger.mLogLevel = PublishingSDKAppLogger.Error;
            mAppLifeCycleMgr.register(mLogger);
            
            try {
                if (mSplashParams != null) {
                    Log.d(TAG, "create and initialize Splash object");
                    createSplash();
                }

                // If both game-level-data and runtime-config parameters were given, RuntimeConfig
                // is built from the game-level-data domain and timeout, and the runtime-config
                // values go unused. RuntimeConfig is always created before GameLevelData.
                if (mGameLevelDataParams != null) {
                    Log.d(TAG, "create and initialize GameLevelData and RuntimeConfig objects");
                    createRuntimeConfig(mGameLevelDataParams);
                    initializeGameLevelData();
                }
                else if (mRuntimeConfigParams != null) {
                    Log.d(TAG, "create and initialize RuntimeConfig object");
                    createRuntimeConfig(mRuntimeConfigParams);
                }
                
                // LocationMgr must exist before AppShelfService, whose constructor receives it as
                // the location delegate. The wiring step also calls methods on it.
                if (mLocationMgrParams != null) {
                    Log.d(TAG, "create and initialize LocationMgr object");
                    createLocationMgr();
                    
                    if (mAppShelfParams != null) {
                        Log.d(TAG, "create and initialize AppShelfService object");
                        createAppShelfService();
                        // Runs only once both objects exist. It gives the location manager the app
                        // shelf service first, then its locations.
                        wireAppshelfServiceWithLocationMgr();
                    }
                }
                
                if (mBannersParams != null) {
                    Log.d(TAG, "create and initialize Banners object");
                    createBannersService();
                }
                    
                if (mRewardedAdsParams != null) {
                    Log.d(TAG, "create and initialize Rewarded Ads object");
                    createRewardedAdsService();
                }
            }
            catch (Exception e) {
                isRet = false;
            }
        }
        return isRet;
    }

    /**
     * Each getter returns its field as is, so it is null for a service start did not build or that
     * failed before being assigned.
     */
    public RuntimeConfig getRuntimeConfig() {
        return mRuntimeConfig;
    }

    public AppShelfService getAppShelfService() {
        return mAppShelfService;
    }
    
    public AppLifeCycleMgr getAppLifeCycleMgr() {
        return mAppLifeCycleMgr;
    }

    public LocationMgr getLocationMgr() {
        return mLocationMgr;
    }
    
    /**
     * Before initializeAnalyticsWithDelegate runs, this returns the default object created with a
     * null delegate.
     */
    public Analytics getAnalytics() {
        return mAnalytics;
    }
    
    public GameLevelData getGameLevelData() {
        return mGameLevelData;
    }
    
    /**
     * Null until start has run.
     */
    public PublishingSDKAppLogger getLogger() {
        return mLogger;
    }
    
    public Splash getSplash() {
        return mSplash;
    }
    
    public RewardedAdsService getRewardedAdsService() {
        return mRewardedAdsService;
    }
    
    public YouTubeWebView getYouTubeService() {
        return mYouTubeService;
    }
    public Banners getBanners() {
        return mBanners;
    }
    
    /**
     * Builds one view and attaches it to the shared YouTube service, returning true only if both
     * steps succeed. The service keeps the delegate given when it is first created; later calls
     * pass their delegate only to the new view.
     */
    public boolean createYouTubeWebView(int width, int height, int posX, int posY, YouTubeWebViewDelegate delegate){
        boolean ans = false;
        YouTubeWebView youTubeWebView = createYouTubeWebViewImpl(width, height, posX, posY, delegate);
        if(youTubeWebView != null){
            ans = addYouTubeViewToService(youTubeWebView, delegate);
        }
        return ans;
    }
    
    /**
     * Loads the view class by name and calls its declared six-argument constructor with the
     * activity, size, position and delegate. Unlike the builders that start uses, it logs each
     * failure and returns null instead of throwing.
     */
    private YouTubeWebView createYouTubeWebViewImpl(int width, int height, int posX, int posY, YouTubeWebViewDelegate delegate){
        YouTubeWebView retVal = null;
        
        final String pkgName = "com.privotec.publishingsdk.youtube.YouTubeWebViewImpl";                
        
        Class<?> youTubeWebViewImplClazz = null;
        try {
            youTubeWebViewImplClazz = Class.forName(pkgName);
        }
        catch (ClassNotFoundException e) {
            // The log prefix reads a method name from a fixed index of the current thread's stack
            // trace. Every reflective step below uses the same pattern.
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", ClassNotFoundException: " + e.getMessage() + ". is the file psdkyoutube.jar included in the project?");
            return null;
        }
            
        Constructor<?> youTubeWebViewCtor = null;
        try {
            // The parameter types must match the declared constructor exactly. setAccessible
            // allows a non-public constructor to be called.
            youTubeWebViewCtor = youTubeWebViewImplClazz.getDeclaredConstructor(Activity.class, int.class, int.class, int.class, int.class, YouTubeWebViewDelegate.class);
            youTubeWebViewCtor.setAccessible(true);
        }
        catch (NoSuchMethodException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", NoSuchMethodException: " + e.getMessage());
            return null;
        }
        catch (SecurityException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", SecurityException: " + e.getMessage());
            return null;
        }
    
        Object youTube = null;
        
        try {
            // The int arguments are boxed for newInstance and unboxed to the declared int
            // parameters.
            youTube = youTubeWebViewCtor.newInstance(mGlobalParams.activity, width, height, posX, posY, delegate);
        }
        catch (IllegalArgumentException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", IllegalArgumentException: " + e.getMessage());
            return null;
        }
        catch (InvocationTargetException e) {            
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", InvocationTargetException: " + e.getMessage());
            return null;
        }
        catch (InstantiationException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", InstantiationException: " + e.getMessage());
            return null;
        }
        catch (IllegalAccessException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", InstantiationException: " + e.getMessage());
            return null;
        }
        
        // The cast requires the loaded class to implement YouTubeWebView.
        retVal = (YouTubeWebView) youTube;
        return retVal;
    }

    /**
     * Creates the service on first use, then calls its declared addView(YouTubeWebView) on
     * mYouTubeService by reflection. Returns true only if invoke completes. A service created here
     * is kept even if adding the view fails.
     */
    private boolean addYouTubeViewToService(YouTubeWebView youTubeWebView, YouTubeWebViewDelegate delegate){
        if(mYouTubeService == null){
            mYouTubeService = createYouTubeService(delegate);
            if(mYouTubeService == null){
                return false;
            }
        }
        
        Class<?> youTubeServiceImplClazz = null;
        final String pkgName = "com.privotec.publishingsdk.youtube.YouTubeWebViewService";
        try {
            youTubeServiceImplClazz = Class.forName(pkgName);
        }
        catch (ClassNotFoundException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", ClassNotFoundException: " + e.getMessage() + ". is the file psdkyoutube.jar included in the project?");
            return false;
        }
            
        Method addViewMethod = null;
        
        try {
            // addView is looked up on the service class by its exact declared signature, and
            // setAccessible lets a non-public method be invoked.
            addViewMethod = youTubeServiceImplClazz.getDeclaredMethod("addView", YouTubeWebView.class);
            addViewMethod.setAccessible(true);
        }
        catch (SecurityException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", SecurityException: " + e.getMessage());
            return false;
        }
        catch (NoSuchMethodException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", NoSuchMethodException: " + e.getMessage());
            return false;
        }        
        
        try {
            addViewMethod.invoke(mYouTubeService, youTubeWebView);
            return true;
        }
        catch (IllegalArgumentException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", IllegalArgumentException: " + e.getMessage());
        }
        catch (IllegalAccessException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", IllegalAccessException: " + e.getMessage());
        }
        catch (InvocationTargetException e) {         
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", InvocationTargetException: " + e.getMessage());
        }
        return false;
    }

    /**
     * Calls the service class's declared one-argument constructor with the delegate, and returns
     * null after logging on any failure. The result is cast to YouTubeWebView because that is the
     * type of the field that stores it.
     */
    private YouTubeWebView createYouTubeService(YouTubeWebViewDelegate delegate){
        YouTubeWebView retVal = null;
        
        final String pkgName = "com.privotec.publishingsdk.youtube.YouTubeWebViewService";
        
        Class<?> youTubeWebViewServiceClazz = null;
        try {
            youTubeWebViewServiceClazz = Class.forName(pkgName);
        }
        catch (ClassNotFoundException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", ClassNotFoundException: " + e.getMessage() + ". is the file psdkyoutube.jar included in the project?");
            return null;
        }
            
        Constructor<?> youTubeWebViewServiceCtor = null;
        try {
            youTubeWebViewServiceCtor = youTubeWebViewServiceClazz.getDeclaredConstructor(YouTubeWebViewDelegate.class);
            youTubeWebViewServiceCtor.setAccessible(true);
        }
        catch (NoSuchMethodException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", NoSuchMethodException: " + e.getMessage());
            return null;
        }
        catch (SecurityException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", SecurityException: " + e.getMessage());
            return null;
        }
    
        Object youTubeService = null;
        
        try {
            youTubeService = youTubeWebViewServiceCtor.newInstance(delegate);
        }
        catch (IllegalArgumentException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", IllegalArgumentException: " + e.getMessage());
            return null;
        }
        catch (InvocationTargetException e) {            
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", InvocationTargetException: " + e.getMessage());
            return null;
        }
        catch (InstantiationException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", InstantiationException: " + e.getMessage());
            return null;
        }
        catch (IllegalAccessException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", InstantiationException: " + e.getMessage());
            return null;
        }
        
        retVal = (YouTubeWebView) youTubeService;
        return retVal;
    }
    
    /**
     * Builds the splash object from the activity, lifecycle manager, startup delegate and
     * orientation, then passes the collected image list through setSplashScreens. Each failure is
     * logged and rethrown so that start returns false.
     */
    private void createSplash() throws Exception {

        Class<?> splashImplClazz = null;
        
        try {
            final String pkgName = "com.privotec.publishingsdk.splash.SplashImpl";
            splashImplClazz = Class.forName(pkgName);
        }
        catch (ClassNotFoundException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", ClassNotFoundException: " + e.getMessage() + ". is the file splash.jar included in the project?");
            throw e;
        }
            
        Constructor<?> splashCtor = null;
        try {
            splashCtor = splashImplClazz.getDeclaredConstructor(Activity.class, 
                                                                AppLifeCycleMgr.class,
                                                                StartupDelegate.class, 
                                                                String.class); //orientation
            splashCtor.setAccessible(true);
        }
        catch (NoSuchMethodException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", NoSuchMethodException: " + e.getMessage());
            throw e;
        }
        catch (SecurityException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", SecurityException: " + e.getMessage());
            throw e;
        }
    
        Object splash = null;
        
        try {
            // start calls this only when mSplashParams is set, so reading its delegate cannot hit
            // a null holder.
            splash = splashCtor.newInstance(mGlobalParams.activity, 
                                            mAppLifeCycleMgr,
                                            mSplashParams.delegate,
                                            mGlobalParams.orientation);
        }
        catch (IllegalArgumentException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", IllegalArgumentException: " + e.getMessage());
            throw e;
        }
        catch (InvocationTargetException e) {            
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", InvocationTargetException: " + e.getMessage());
            throw e;
        }
        catch (InstantiationException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", InstantiationException: " + e.getMessage());
            throw e;
        }
        catch (IllegalAccessException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", InstantiationException: " + e.getMessage());
            throw e;
        }
        
        Method splashScreensMethod = null;
        
        try {
            splashScreensMethod = splashImplClazz.getDeclaredMethod("setSplashScreens", List.class);
            splashScreensMethod.setAccessible(true);
        }
        catch (SecurityException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", SecurityException: " + e.getMessage());
            throw e;
        }
        catch (NoSuchMethodException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", NoSuchMethodException: " + e.getMessage());
            throw e;
        }        
        
        try {
            // setSplashScreens receives the same list object that addSplashImage filled, not a
            // copy.
            splashScreensMethod.invoke(splash, mSplashParams.splashScreens);
        }
        catch (IllegalArgumentException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", IllegalArgumentException: " + e.getMessage());
            throw e;
        }
        catch (IllegalAccessException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", IllegalAccessException: " + e.getMessage());
            throw e;
        }
        catch (InvocationTargetException e) {         
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", InvocationTargetException: " + e.getMessage());
            throw e;
        }

        // Assigned only after both the constructor and setSplashScreens have succeeded.
        mSplash = (Splash)splash;
    }
        
    /**
     * Builds the app shelf service from a nine-argument declared constructor. The type list in the
     * lookup and the values in newInstance must match position by position.
     */
    private void createAppShelfService() throws Exception {

        Class<?> appShelfServiceClazz = null;
        try {
            final String pkgName = "com.privotec.publishingsdk.monetization.appshelf.AppShelfServiceImpl";
            appShelfServiceClazz = Class.forName(pkgName);
        }
        catch (ClassNotFoundException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", ClassNotFoundException: " + e.getMessage() + ". is the file monetization.jar included in the project?");
            throw e;
        }
            
        Constructor<?> appShelfServiceCtor = null;
        try {
            appShelfServiceCtor = appShelfServiceClazz.getDeclaredConstructor(AppLifeCycleMgr.class, 
                                                                              String.class, 
                                                                              String.class, 
                                                                              String.class, 
                                                                              String.class, 
                                                                              String.class,
                                                                              PublishingSDKAppInfo.class,
                                                                              LocationInternalDelegate.class,
                                                                              AppshelfDelegate.class);
            appShelfServiceCtor.setAccessible(true);
        }
        catch (NoSuchMethodException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", NoSuchMethodException: " + e.getMessage());
            throw e;
        }
        catch (SecurityException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", SecurityException: " + e.getMessage());
            throw e;
        }
    
        Object appShelfService = null;
        
        try {
            // Argument order: lifecycle manager, store, fallback domain, server domain, language,
            // orientation, app info, the location manager as LocationInternalDelegate, then the
            // app shelf delegate. mLocationMgr is set here because start calls createLocationMgr
            // first, and that method either assigns it or throws.
            appShelfService = appShelfServiceCtor.newInstance(mAppLifeCycleMgr, 
                                                              mGlobalParams.store, 
                                                              mAppShelfParams.fallbackDomain, 
                                                              mAppShelfParams.serverDomain,
                                                              mGlobalParams.language,
                                                              mGlobalParams.orientation,
                                                              mGlobalParams.appInfo,
                                                              mLocationMgr,    //location delegate
                                                              mAppShelfParams.delegate);
        }
        catch (IllegalArgumentException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", IllegalArgumentException: " + e.getMessage());
            throw e;
        }
        catch (InvocationTargetException e) {            
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", InvocationTargetException: " + e.getMessage());
            throw e;
        }
        catch (InstantiationException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", InstantiationException: " + e.getMessage());
            throw e;
        }
        catch (IllegalAccessException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", InstantiationException: " + e.getMessage());
            throw e;
        }
        
        // Assigned only after construction succeeds. The wiring step that follows in start passes
        // this field to the location manager.
        mAppShelfService = (AppShelfService)appShelfService;
    }
    
    /**
     * Builds the location manager from its declared constructor, which takes the lifecycle
     * manager, the delegate and two domain strings, with the server domain passed before the
     * fallback domain.
     */
    private void createLocationMgr() throws Exception {

        Class<?> locationMgrClazz = null;
        try {
            final String pkgName = "com.privotec.publishingsdk.monetization.locationmgr.LocationMgrImpl";
            locationMgrClazz = Class.forName(pkgName);
        }
        catch (ClassNotFoundException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", ClassNotFoundException: " + e.getMessage() + ". is the file monetization.jar included in the project?");
            throw e;
        }
            
        Constructor<?> locationMgrCtor = null;
        try {
            locationMgrCtor = locationMgrClazz.getDeclaredConstructor(AppLifeCycleMgr.class, LocationMgrDelegate.class, String.class, String.class);
            locationMgrCtor.setAccessible(true);
        }
        catch (NoSuchMethodException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", NoSuchMethodException: " + e.getMessage());
            throw e;
        }
        catch (SecurityException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", SecurityException: " + e.getMessage());
            throw e;
        }
    
        Object locationMgr = null;
        
        try {
            locationMgr = locationMgrCtor.newInstance(mAppLifeCycleMgr,
                                                      mLocationMgrParams.delegate,
                                                      mLocationMgrParams.serverDomain,
                                                      mLocationMgrParams.fallbackDomain);
        }
        catch (IllegalArgumentException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", IllegalArgumentException: " + e.getMessage());
            throw e;
        }
        catch (InvocationTargetException e) {            
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", InvocationTargetException: " + e.getMessage());
            throw e;
        }
        catch (InstantiationException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", InstantiationException: " + e.getMessage());
            throw e;
        }
        catch (IllegalAccessException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", InstantiationException: " + e.getMessage());
            throw e;
        }
        
        // Assigned only after construction succeeds. The app shelf builder and the wiring step
        // both depend on this field.
        mLocationMgr = (LocationMgr)locationMgr;
    }

    /**
     * Loads the location manager class again to call two of its declared methods on mLocationMgr:
     * first setAppshelfService with the new service, then initLocations with the stored locations
     * map. A failure in the first call throws before the second is attempted.
     */
    private void wireAppshelfServiceWithLocationMgr() throws Exception {

        Class<?> locationMgrClazz = null;
        try {
            final String pkgName = "com.privotec.publishingsdk.monetization.locationmgr.LocationMgrImpl";
            locationMgrClazz = Class.forName(pkgName);
        }
        catch (ClassNotFoundException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", ClassNotFoundException: " + e.getMessage() + ". is the file monetization.jar included in the project?");
            throw e;
        }
        
        Method setServiceMethod = null;
        
        try {
            setServiceMethod = locationMgrClazz.getDeclaredMethod("setAppshelfService", AppShelfService.class);
            setServiceMethod.setAccessible(true);
        }
        catch (SecurityException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", SecurityException: " + e.getMessage());
            throw e;
        }
        catch (NoSuchMethodException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", NoSuchMethodException: " + e.getMessage());
            throw e;
        }
        
        try {
            setServiceMethod.invoke(mLocationMgr, mAppShelfService);
        }
        catch (IllegalArgumentException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", IllegalArgumentException: " + e.getMessage());
            throw e;
        }
        catch (IllegalAccessException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", IllegalAccessException: " + e.getMessage());
            throw e;
        }
        catch (InvocationTargetException e) {         
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", InvocationTargetException: " + e.getMessage());
            throw e;
        }
        
        Method initLocationsMethod = null;
        
        try {
            initLocationsMethod = locationMgrClazz.getDeclaredMethod("initLocations", Map.class);
            initLocationsMethod.setAccessible(true);
        }
        catch (SecurityException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", SecurityException: " + e.getMessage());
            throw e;
        }
        catch (NoSuchMethodException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", NoSuchMethodException: " + e.getMessage());
            throw e;
        }        
        
        try {
            // The map passed here is the one stored by setupAppShelfService, or built by
            // setupUnityAppShelfService, possibly holding only the MoreApps fallback entry.
            initLocationsMethod.invoke(mLocationMgr, mAppShelfParams.locations);
        }
        catch (IllegalArgumentException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", IllegalArgumentException: " + e.getMessage());
            throw e;
        }
        catch (IllegalAccessException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", IllegalAccessException: " + e.getMessage());
            throw e;
        }
        catch (InvocationTargetException e) {         
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", InvocationTargetException: " + e.getMessage());
            throw e;
        }
    }
    
    /**
     * Builds rewarded ads from the delegate, the keys map, the activity and the lifecycle manager,
     * in that order. The keys map is null if setupRewardedAds received null.
     */
    private void createRewardedAdsService() throws Exception {

        Class<?> rewardedAdsServiceClazz = null;
        try {
            final String pkgName = "com.privotec.publishingsdk.rewardedads.RewardedAdsServiceImpl";
            rewardedAdsServiceClazz = Class.forName(pkgName);
        }
        catch (ClassNotFoundException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", ClassNotFoundException: " + e.getMessage() + ". is the file monetization.jar included in the project?");
            throw e;
        }
            
        Constructor<?> rewardedAdsServiceCtor = null;
        try {
            rewardedAdsServiceCtor = rewardedAdsServiceClazz.getDeclaredConstructor(RewardedAdsDelegate.class, Map.class, Activity.class, AppLifeCycleMgr.class);
            rewardedAdsServiceCtor.setAccessible(true);
        }
        catch (NoSuchMethodException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", NoSuchMethodException: " + e.getMessage());
            throw e;
        }
        catch (SecurityException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", SecurityException: " + e.getMessage());
            throw e;
        }
    
        Object rewardedAdsService = null;
        
        try {
            rewardedAdsService = rewardedAdsServiceCtor.newInstance(mRewardedAdsParams.delegate, 
                                                                    mRewardedAdsParams.keys, 
                                                                    mGlobalParams.activity,
                                                                    mAppLifeCycleMgr);
        }
        catch (IllegalArgumentException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", IllegalArgumentException: " + e.getMessage());
            throw e;
        }
        catch (InvocationTargetException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", InvocationTargetException: " + e.getMessage());
            // For this constructor failure the stack trace is printed as well before the exception
            // is rethrown.
            e.printStackTrace();
            throw e;
        }
        catch (InstantiationException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", InstantiationException: " + e.getMessage());
            throw e;
        }
        catch (IllegalAccessException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", InstantiationException: " + e.getMessage());
            throw e;
        }
        
        mRewardedAdsService = (RewardedAdsService)rewardedAdsService;
    }
    
    /**
     * Builds banners from seven constructor arguments, in this order: app info, config map,
     * lifecycle manager, layout, language, orientation and delegate.
     */
    private void createBannersService() throws Exception {

        Class<?> bannersClass = null;
        
        try {
            final String pkgName = "com.privotec.publishingsdk.banners.BannersImpl";
            bannersClass = Class.forName(pkgName);
        }
        catch (ClassNotFoundException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", ClassNotFoundException: " + e.getMessage() + ". is the file banners.jar included in the project?");
            throw e;
        }
            
        Constructor<?> bannersCtor = null;
        try {
            bannersCtor = bannersClass.getDeclaredConstructor(PublishingSDKAppInfo.class,
                                                  Map.class,
                                                  AppLifeCycleMgr.class,
                                                  RelativeLayout.class,
                                                  String.class,
                                                  String.class,
                                                  BannersDelegate.class);
            bannersCtor.setAccessible(true);
        }
        catch (NoSuchMethodException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", NoSuchMethodException: " + e.getMessage());
            throw e;
        }
        catch (SecurityException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", SecurityException: " + e.getMessage());
            throw e;
        }
    
        Object banners = null;
        
        try {
            banners = bannersCtor.newInstance(mGlobalParams.appInfo,
                                      mBannersParams.config,
                                      mAppLifeCycleMgr,
                                      mBannersParams.layout,
                                      mGlobalParams.language,
                                      mGlobalParams.orientation,
                                      mBannersParams.delegate);
        }
        catch (IllegalArgumentException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", IllegalArgumentException: " + e.getMessage());
            throw e;
        }
        catch (InvocationTargetException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", InvocationTargetException: " + e.getMessage());
            e.printStackTrace();
            throw e;
        }
        catch (InstantiationException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", InstantiationException: " + e.getMessage());
            throw e;
        }
        catch (IllegalAccessException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", InstantiationException: " + e.getMessage());
            throw e;
        }
        
        mBanners = (Banners)banners;
    }
    
    /**
     * Creates the runtime config with the lifecycle manager, then calls its declared initialize
     * with a new HttpConnector built from params.domain, the store, app info and params.timeout.
     * params is either the game-level-data holder or the runtime-config holder, as start chooses.
     */
    private void createRuntimeConfig(RuntimeConfigParams params) throws Exception {
        
        Class<?> runtimeConfigImplClazz = null;
        try {
            final String pkgName = "com.privotec.publishingsdk.runtimeconfig.RuntimeConfigImpl";
            runtimeConfigImplClazz = Class.forName(pkgName);
        }
        catch (ClassNotFoundException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", ClassNotFoundException: " + e.getMessage() + ". is the file runtimeconfig.jar included in the project?");
            throw e;
        }
            
        Constructor<?> runtimeConfigCtor = null;
        try {
            runtimeConfigCtor = runtimeConfigImplClazz.getDeclaredConstructor(AppLifeCycleMgr.class);
            runtimeConfigCtor.setAccessible(true);
        }
        catch (NoSuchMethodException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", NoSuchMethodException: " + e.getMessage());
            throw e;
        }
        catch (SecurityException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", SecurityException: " + e.getMessage());
            throw e;
        }
    
        Object runtimeConfig = null;
        
        try {
            runtimeConfig = runtimeConfigCtor.newInstance(mAppLifeCycleMgr);
        }
        catch (IllegalArgumentException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", IllegalArgumentException: " + e.getMessage());
            throw e;
        }
        catch (InvocationTargetException e) {            
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", InvocationTargetException: " + e.getMessage());
            throw e;
        }
        catch (InstantiationException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", InstantiationException: " + e.getMessage());
            throw e;
        }
        catch (IllegalAccessException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", InstantiationException: " + e.getMessage());
            throw e;
        }

        Method runtimeConfigInitializeMethod = null;
        
        try {
            // The lookup declares Connector as the first parameter type while the call passes an
            // HttpConnector, so invoke accepts it only because HttpConnector is assignable to
            // Connector.
            runtimeConfigInitializeMethod = runtimeConfigImplClazz.getDeclaredMethod("initialize", Connector.class, String.class, PublishingSDKAppInfo.class, long.class);
            runtimeConfigInitializeMethod.setAccessible(true);
        }
        catch (SecurityException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", SecurityException: " + e.getMessage());
            throw e;
        }
        catch (NoSuchMethodException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", NoSuchMethodException: " + e.getMessage());
            throw e;
        }        
        
        try {
            runtimeConfigInitializeMethod.invoke(runtimeConfig, new HttpConnector(params.domain), mGlobalParams.store, mGlobalParams.appInfo, params.timeout);
        }
        catch (IllegalArgumentException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", IllegalArgumentException: " + e.getMessage());
            throw e;
        }
        catch (IllegalAccessException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", IllegalAccessException: " + e.getMessage());
            throw e;
        }
        catch (InvocationTargetException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", InvocationTargetException: " + e.getMessage());
            throw e;
        }

        // Assigned only after initialize succeeds, so a failed initialize leaves getRuntimeConfig
        // returning null.
        mRuntimeConfig = (RuntimeConfig)runtimeConfig;
    }
    
    /**
     * Creates game level data with the activity as its Context, then calls init with the local
     * base directory and the language given to setup. start calls this only when
     * setupGameLevelData was called, so mGameLevelDataParams is not null here.
     */
    private void initializeGameLevelData() throws Exception {
        
        Class<?> gldImplClazz = null;
        try {
            final String pkgName = "com.privotec.publishingsdk.gld.GameLevelDataImpl";
            gldImplClazz = Class.forName(pkgName);
        }
        catch (ClassNotFoundException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", ClassNotFoundException: " + e.getMessage() + ". is the file gameleveldata.jar included in the project?");
            throw e;
        }
            
        Constructor<?> gldCtor = null;
        try {
            gldCtor = gldImplClazz.getDeclaredConstructor(Context.class);
            gldCtor.setAccessible(true);
        }
        catch (NoSuchMethodException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", NoSuchMethodException: " + e.getMessage());
            throw e;
        }
        catch (SecurityException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", SecurityException: " + e.getMessage());
            throw e;
        }
    
        Object gld = null;
        
        try {
            gld = gldCtor.newInstance(mGlobalParams.activity);
        }
        catch (IllegalArgumentException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", IllegalArgumentException: " + e.getMessage());
            throw e;
        }
        catch (InvocationTargetException e) {            
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", InvocationTargetException: " + e.getMessage());
            throw e;
        }
        catch (InstantiationException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", InstantiationException: " + e.getMessage());
            throw e;
        }
        catch (IllegalAccessException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", InstantiationException: " + e.getMessage());
            throw e;
        }

        Method gldInitializeMethod = null;
        
        try {
            // Unlike the other lookups, this uses getMethod, which finds only public methods
            // (inherited ones included), and no setAccessible call follows, so init must be
            // public.
            gldInitializeMethod = gldImplClazz.getMethod("init", String.class, String.class);
        }
        catch (SecurityException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", SecurityException: " + e.getMessage());
            throw e;
        }
        catch (NoSuchMethodException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", NoSuchMethodException: " + e.getMessage());
            throw e;
        }        
        
        try {
            gldInitializeMethod.invoke(gld, mGameLevelDataParams.localBaseDir, mGlobalParams.language);
        }
        catch (IllegalArgumentException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", IllegalArgumentException: " + e.getMessage());
            throw e;
        }
        catch (IllegalAccessException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", IllegalAccessException: " + e.getMessage());
            throw e;
        }
        catch (InvocationTargetException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() +", InvocationTargetException: " + e.getMessage());
            throw e;
        }

        // Assigned only after init has succeeded.
        mGameLevelData = (GameLevelData)gld;
    }
    
    public static final String PSDK_VERSION_KEY = "psdk_version";    
    public static final String PSDK_VERSION_VALUE = "1.4";
}
