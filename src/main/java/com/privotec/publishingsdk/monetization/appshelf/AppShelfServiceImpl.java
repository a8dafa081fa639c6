/*
 * Prepares and shows app-shelf locations. initLocations stores a map from location name to
 * configuration id. loadLocations hands a copy of that map to a worker thread, which holds
 * mLoadLock so overlapping passes run one after another. For each entry, loadLocation fetches
 * "<id>.json" from the server domain or the fallback, reads its skinUrl, downloads and unzips that
 * skin, and saves the JSON as content.json. Successes are recorded in mReadyDirs, which show and
 * isLocationReady read from other threads; failures remove the entry and set mLastError. show
 * opens the location's index.html in a new WebViewService on the UI thread, and close and
 * isClosedByBackButton act on the newest one.
 */
package com.privotec.publishingsdk.monetization.appshelf;

import android.app.Activity;
import android.util.Log;

import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.AppLifeCycleResumeState;
import com.privotec.publishingsdk.core.HttpConnector;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.PublishingSDKErrors;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.utils.LocationInternalDelegate;
import com.privotec.publishingsdk.core.utils.PublishingSDKAppLogger;
import com.privotec.publishingsdk.core.utils.PublishingSDKFileUtils;
import com.privotec.publishingsdk.core.utils.ZipDecompress;
import com.privotec.publishingsdk.services.AppShelfService;
import com.privotec.publishingsdk.services.AppshelfDelegate;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Loads each location (configuration JSON, then its zipped skin) on a background thread into
 * <cacheDir>/ttpsdk/appshelf/<location>/ and shows its index.html in a WebViewService. Loads run
 * one at a time; the location delegate is told from the loading thread.
 */
public class AppShelfServiceImpl implements AppShelfService, AppLifeCycleDelegate {
    private static final String TAG = AppShelfServiceImpl.class.getSimpleName();

    private String mStore;
    private String mFallbackDomain;
    private String mServerDomain;
    private String mLanguage;
    private PublishingSDKAppInfo mAppInfo;
    private LocationInternalDelegate mLocationDelegate;
    private AppshelfDelegate mAppshelfDelegate;
    /**
     * Maps a location name to the id used in its configuration path.
     */
    private Map<String, String> mLocations;
    /** location name -> its folder, for the locations loaded by their last load */
    private final Map<String, String> mReadyDirs = new ConcurrentHashMap<String, String>();
    /**
     * Serialises whole load passes, so two threads never download into the same folders at once.
     */
    private final Object mLoadLock = new Object();
    /**
     * Written on the loader thread and read by callers, hence volatile. It holds only the latest
     * failure: a later success does not reset it.
     */
    private volatile PublishingSDKErrors mLastError = PublishingSDKErrors.PSDK_NO_ERROR;
    /**
     * Holds the configuration JSON of whichever location finished loading last.
     */
    private volatile String mHouseAdsConfiguration;
    private WebViewService mWebViewService;
    /**
     * Set on the first pause and never cleared, so every later resume other than a plain RESUME
     * reloads.
     */
    private volatile boolean mPaused;
    private final PublishingSDKFileUtils mFileUtils = new PublishingSDKFileUtils();

    public AppShelfServiceImpl(AppLifeCycleMgr appLifeCycleMgr, String store, String fallbackDomain, String serverDomain,
                               String language, String orientation, PublishingSDKAppInfo appInfo,
                               LocationInternalDelegate locationDelegate, AppshelfDelegate appshelfDelegate) {
        mStore = store;
        mFallbackDomain = fallbackDomain;
        mServerDomain = serverDomain;
        mLanguage = language;
        mAppInfo = appInfo;
        mLocationDelegate = locationDelegate;
        mAppshelfDelegate = appshelfDelegate;
        appLifeCycleMgr.register(this);
    }

    @Override
    public void initLocations(Map<String, String> locations) {
        mLocations = locations;
        loadLocations();
    }

    private void loadLocations() {
        if (mLocations == null)
            return;
        // Copied on the calling thread, so later changes to the caller's map do not reach a pass
        // that is already queued.
        final Map<String, String> locations = new HashMap<String, String>(mLocations);
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (mLoadLock) {
                    for (Map.Entry<String, String> entry : locations.entrySet()) {
                        String location = entry.getKey();
                        // For location "main" the folder is "<cacheDir>/ttpsdk/appshelf/main".
                        String dir = mAppInfo.getCacheDir() + "/ttpsdk/appshelf/" + location;
                        PublishingSDKErrors error;
                        try {
                            error = loadLocation(dir, entry.getValue());
                        } catch (Exception e) {
                            error = PublishingSDKErrors.PSDK_APPSHELF_UKNOWN_ERROR;
                        }
                        if (error == PublishingSDKErrors.PSDK_NO_ERROR) {
                            mReadyDirs.put(location, dir);
                            log("location " + location + " loaded", PublishingSDKAppLogger.Info);
                            mLocationDelegate.onLocationLoaded(location, AppShelfServiceImpl.this);
                        } else {
                            log("location " + location + ": " + error.getDescription(), PublishingSDKAppLogger.Error);
                            // A failed reload drops a location that was ready before, and show
                            // refuses it until a later pass succeeds.
                            mReadyDirs.remove(location);
                            mLastError = error;
                            mLocationDelegate.onLocationFailed(location, error, AppShelfServiceImpl.this);
                        }
                    }
                }
            }
        }, "AppShelfLoader").start();
    }

    private PublishingSDKErrors loadLocation(String dir, String id) {
        mFileUtils.makeDir(dir);
        // With store "s" and id "7" the path is "/appshelf/s/<appId>/7.json".
        String path = "/appshelf/" + mStore + "/" + mAppInfo.getAppId() + "/" + id + ".json";
        // The server domain is tried first, then the fallback. The domain that served the
        // configuration is also used for the skin. A null domain makes download return false, so
        // it is skipped.
        String domain = download(mServerDomain, path, dir) ? mServerDomain
                : download(mFallbackDomain, path, dir) ? mFallbackDomain : null;
        if (domain == null)
            return PublishingSDKErrors.PSDK_APPSHELF_FAILED_TO_GET_CONFIGURATION_URLS_FROM_SERVER_ERROR;

        String json = mFileUtils.getStringFromFile(dir + "/" + id + ".json");
        // The configuration file is deleted right after reading. Its text stays in json and is
        // written back as content.json only if every later step succeeds.
        mFileUtils.removeFile(dir + "/" + id + ".json");
        String skinUrl;
        try {
            // Invalid or null JSON throws and gives the parse error. optString returns "" for a
            // missing key, which the check below turns into the missing-configuration error.
            skinUrl = new JSONObject(json).optString("skinUrl");
        } catch (Exception e) {
            return PublishingSDKErrors.PSDK_APPSHELF_FAILED_PARSE_CONFIGURATION_ERROR;
        }
        if (skinUrl.isEmpty())
            return PublishingSDKErrors.PSDK_APPSHELF_MANDATORY_CONFIGURATION_MISSING_ERROR;

        // HttpConnector accepts both a relative path and a full URL here. The file is saved under
        // its last segment, which the next line rebuilds to find the zip.
        if (!download(domain, skinUrl, dir))
            return PublishingSDKErrors.PSDK_APPSHELF_FAILED_TO_DOWNLOAD_SKIN_URL_ERROR;
        String zip = dir + "/" + skinUrl.substring(skinUrl.lastIndexOf('/') + 1);
        boolean unzipped = new ZipDecompress(zip, dir).unzip();
        // The zip is deleted whether or not unzipping worked. The step counts as done only if
        // index.html exists afterwards.
        mFileUtils.removeFile(zip);
        if (!unzipped || !mFileUtils.isFileExist(dir + "/index.html"))
            return PublishingSDKErrors.PSDK_APPSHELF_FAILED_TO_UNZIP_LAYOUT_FILE_ERROR;

        // Writing content.json is the last step, and only after it does mHouseAdsConfiguration
        // change.
        if (!mFileUtils.saveStringToFile(dir + "/content.json", json))
            return PublishingSDKErrors.PSDK_APPSHELF_FAILED_TO_SAVE_CONFIG_FILE_ERROR;
        mHouseAdsConfiguration = json;
        return PublishingSDKErrors.PSDK_NO_ERROR;
    }

    private void log(String msg, int level) {
        Log.d(TAG, msg);
        // Log.d always records at debug level; the SDK logger gets the same text at the given
        // level.
        ServiceManager.instance().getLogger().log(msg, level);
    }

    private boolean download(String domain, String path, String dir) {
        // The trailing "/" is needed because HttpConnector joins the folder and the file name
        // directly.
        return domain != null && new HttpConnector(domain).startDownload(path, dir + "/");
    }

    @Override
    public boolean show(final String locationName) {
        // Only locations whose latest load succeeded have a folder here.
        final String dir = mReadyDirs.get(locationName);
        if (dir == null) {
            mLastError = PublishingSDKErrors.PSDK_APPSHELF_LOCATION_IS_NOT_READ_ERROR;
            return false;
        }
        // WebViewService reports onShown/onClosed without a location: name it here.
        final WebViewService webViewService = new WebViewService(new LocationInternalDelegate() {
            @Override
            public void onLocationLoaded(String location, Object caller) {
            }

            @Override
            public void onLocationFailed(String location, PublishingSDKErrors error, Object caller) {
            }

            @Override
            public void onShown(String location, Object caller) {
                mLocationDelegate.onShown(locationName, AppShelfServiceImpl.this);
            }

            @Override
            public void onClosed(String location, Object caller) {
                mLocationDelegate.onClosed(locationName, AppShelfServiceImpl.this);
            }
        }, mAppshelfDelegate);
        // The reference is replaced before the view opens, so close and isClosedByBackButton
        // target this newest view.
        mWebViewService = webViewService;
        final Activity activity = mAppInfo.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webViewService.openWebViewWithUrl("file://" + dir + "/index.html", activity, mStore);
            }
        });
        return true;
    }

    @Override
    public void close() {
        // Calling close before any show does nothing.
        if (mWebViewService != null)
            mWebViewService.closeWebView();
    }

    @Override
    public void setLanguage(String language) {
        mLanguage = language;
    }

    @Override
    public boolean isLocationReady(String locationName) {
        return mReadyDirs.containsKey(locationName);
    }

    @Override
    public PublishingSDKErrors getPSDKLastError() {
        return mLastError;
    }

    @Override
    public boolean isClosedByBackButton() {
        return mWebViewService != null && mWebViewService.isClosedByBackButton();
    }

    @Override
    public String getHouseAdsConfiguration() {
        return mHouseAdsConfiguration;
    }

    @Override
    public void onPaused() {
        mPaused = true;
    }

    /**
     * The first resume follows initLocations' own load: only a resume after a pause reloads.
     */
    @Override
    public void onResume(AppLifeCycleResumeState appLifeCycleResume) {
        // Besides the earlier pause, the resume state must be something other than a plain RESUME.
        if (mPaused && appLifeCycleResume != AppLifeCycleResumeState.RESUME)
            loadLocations();
    }
}
