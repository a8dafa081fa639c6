/*
 * Keeps a locally cached bundle directory in step with the version published on the server,
 * running the check on a background task whenever the app resumes in any state other than plain
 * RESUME. The task reads the local version file and asks the config server for the latest version
 * and bundle location; if that fails, it downloads and parses a gld.json. When the versions
 * differ, it downloads the zip, unpacks it into a temp directory and swaps that directory in as
 * the bundle directory. Status moves through Detecting, Downloading and Installing to Done, Error
 * or Aborted. An optional timer can set Aborted; an abort after unzipping leaves an abort file, so
 * the next run can finish the swap without downloading again.
 */
package com.privotec.publishingsdk.runtimeconfig;

import android.os.AsyncTask;
import android.util.Log;

import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.AppLifeCycleResumeState;
import com.privotec.publishingsdk.core.Connector;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.PublishingSDKErrors;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.utils.PublishingSDKAppLogger;
import com.privotec.publishingsdk.core.utils.PublishingSDKFileUtils;
import com.privotec.publishingsdk.core.utils.ZipDecompress;
import com.privotec.publishingsdk.services.RuntimeConfig;
import com.privotec.publishingsdk.services.RuntimeConfigStatus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RuntimeConfigImpl implements AppLifeCycleDelegate, RuntimeConfig {

    /**
     * Written by the background task and by the abort timer thread; reads elsewhere are not
     * locked.
     */
    private RuntimeConfigStatus mStatus = RuntimeConfigStatus.NotInitialized;
    private static final String TAG = RuntimeConfigImpl.class.getSimpleName();

    private Connector mConnector;
    private String    mAppId;
    private String    mAppVer;
    private String    mStore;
	private String    mBundleDir;
	private String    mTmpBundleDir;
    /**
     * Delay in milliseconds, as passed to Timer.schedule; zero or less means no abort timer is
     * started.
     */
    private long      mUpdateTimeout;
    /**
     * Epoch seconds at the start of a run; logEvent subtracts it to report the run's duration.
     */
    private long      mStartTime;
    private Timer     mAbortTimer;
    private PublishingSDKErrors mLastError;
    private PublishingSDKFileUtils mFileUtils;
    private AppLifeCycleMgr mAppLifeCycleMgr;

    /**
     * Registering here lets onResume start runs, but each run is refused until initialize has
     * moved the status out of NotInitialized.
     */
    protected RuntimeConfigImpl(AppLifeCycleMgr appLifeCycleMgr) {
        this.mAppLifeCycleMgr = appLifeCycleMgr;
        this.mAppLifeCycleMgr.register(this);
    }

    /**
     * Only the first call, made while the status is NotInitialized, stores anything and returns
     * true; later calls return false and change nothing.
     */
    protected boolean initialize(Connector connector, String store, PublishingSDKAppInfo appInfo, long timeout) {
        boolean status = false;
        if (RuntimeConfigStatus.NotInitialized == mStatus) {
            mUpdateTimeout = timeout;
            mAppId = appInfo.getAppId();
            mAppVer = appInfo.getAppVer();
	        mStore = store;
            // The paths are keyed by app version. For example, cache dir "/c" and version "1.2"
            // give "/c/ttpsdk/gld/1.2/" and "/c/ttpsdk/gld_tmp/1.2/". Both end with a slash
            // because file names are appended directly.
            mBundleDir = appInfo.getCacheDir() + "/ttpsdk/gld/"+ appInfo.getAppVer() + "/";
            mTmpBundleDir = appInfo.getCacheDir() + "/ttpsdk/gld_tmp/"+ appInfo.getAppVer() + "/";
            mConnector = connector;
            setStatus(RuntimeConfigStatus.Initialized);
            mLastError = PublishingSDKErrors.PSDK_NO_ERROR;
            status = true;
            mFileUtils = createPublishingSDKFileUtils();
        }

        return status;
    }

    /**
     * Busy states map to errors. Initialized, Done, Error and Aborted return no error, so a
     * finished or failed run can be started again.
     */
    private PublishingSDKErrors isReadyToRun() {
        PublishingSDKErrors error;
        switch (mStatus)
        {
            case NotInitialized:
                error = PublishingSDKErrors.PSDK_RUNTIME_CONFIG_NOT_INITIALIZED_ERROR;
                break;

            case Detecting:
                error = PublishingSDKErrors.PSDK_RUNTIME_CONFIG_DETECTING_ERROR;
                break;

            case Downloading:
                error = PublishingSDKErrors.PSDK_RUNTIME_CONFIG_DOWNLOADING_ERROR;
                break;

            case Installing:
                error = PublishingSDKErrors.PSDK_RUNTIME_CONFIG_INSTALLING_ERROR;
                break;

            default:
                error = PublishingSDKErrors.PSDK_NO_ERROR;
                break;
        }
        return error;
    }

    private PublishingSDKErrors runConfig() {
        // The readiness result is kept as the last error, so a refused run is visible through
        // getPSDKLastError.
        if (PublishingSDKErrors.PSDK_NO_ERROR != (mLastError = isReadyToRun()))
            return mLastError;
        mStartTime = System.currentTimeMillis() / 1000;

        // The timer is started before the background work so that the timeout covers detection,
        // download and unpacking.
        startAbortTimer(mUpdateTimeout);
        setStatus(RuntimeConfigStatus.Detecting);
        RuntimeConfigAsyncTask asyncTask = new RuntimeConfigAsyncTask(this);
        // The work runs on an AsyncTask worker thread. The outcome is reported only through the
        // status, the last error and the analytics events.
        asyncTask.execute(null, null);

        return PublishingSDKErrors.PSDK_NO_ERROR;
    }

    protected void doInBackground() {
        String currentVersion = null;
        try {
            String bundleLocation = null;

            // Makes sure the bundle directory exists before the version file is read and the
            // downloads are written into it.
            mFileUtils.makeDir(mBundleDir);

            currentVersion = getLocalVersion();
            // getLocalVersion returns "" when there is no version file, so a first install
            // continues. For example, "" compares unequal to any non-empty server version, which
            // forces a download.
            if (null == currentVersion) {
                logError("doInBackground: failed to read local version");
                mLastError = PublishingSDKErrors.PSDK_RUNTIME_CONFIG_FAILED_TO_READ_LOCAL_VERSION_ERROR;
                setStatus(RuntimeConfigStatus.Error);
                logEvent("Failed", "0");
                return;
            }

           RuntimeConfigServer configServer = createRuntimeConfigServer();
           String gldVersion;

			if (configServer.getLatestBundleInfo(mAppId, mAppVer, mStore)) {
				gldVersion = configServer.getServerVersion();
				bundleLocation = configServer.getBundleLocation();
			} else {

            // Download and parse config file
            String gldConfigFile = String.format("/rtc/config/%s/%s/%s/gld.json", mStore, mAppId, mAppVer);
            if (!mConnector.startDownload(gldConfigFile, mBundleDir)) {
                setStatus(RuntimeConfigStatus.Error);
                mLastError = PublishingSDKErrors.PSDK_RUNTIME_CONFIG_FAILED_TO_DOWNLOAD_GLD_CONFIG_FILE_ERROR;
                logError("doInBackground: " + mLastError.getDescription());
                logEvent("Failed", currentVersion);
                return;
            }

            JSONObject gldConfig = parseGldConfigFile();
            if (null == gldConfig) {
                setStatus(RuntimeConfigStatus.Error);
                mLastError = PublishingSDKErrors.PSDK_RUNTIME_CONFIG_FAILED_TO_PARSE_GLD_CONFIG_FILE_ERROR;
                logError("doInBackground: " + mLastError.getDescription());
                logEvent("Failed", currentVersion);
                return;
            }

            gldVersion = getServerVersion(gldConfig);
            if (null == gldVersion) {
                setStatus(RuntimeConfigStatus.Error);
                mLastError = PublishingSDKErrors.PSDK_RUNTIME_CONFIG_GLD_CONFIG_FILE_MISSING_KEY_ERROR;
                logError("doInBackground: get server version error: " + mLastError.getDescription());
                logEvent("Failed", currentVersion);
                return;
            }

            bundleLocation = readBundleLocation(gldConfig, bundleLocation);
            if ((null == bundleLocation) || (bundleLocation.isEmpty())) {
                setStatus(RuntimeConfigStatus.Error);
                mLastError = PublishingSDKErrors.PSDK_RUNTIME_CONFIG_GLD_CONFIG_FILE_MISSING_KEY_ERROR;
                logError("doInBackground: get bandle path error: " + mLastError.getDescription());
                logEvent("Failed", currentVersion);
                return;
            }
		}

            // This is string equality, not ordering: any difference, even an older server version,
            // leads to reinstalling the server's version.
            if (0 == currentVersion.compareTo(gldVersion)) {
                Log.d(TAG, "doInBackground: current gld version is up to date (version:" + currentVersion  + ")");
                setStatus(RuntimeConfigStatus.Done);
                mLastError = PublishingSDKErrors.PSDK_NO_ERROR;
                logEvent("UpToDate", currentVersion);
                return;
            }

            // The abort file exists only after a run was aborted after unzipping. It is deleted as
            // it is read, so it is acted on at most once.
            String gldAbortVersion = readAndDeleteAbortFile();
            if ((null != gldAbortVersion) && (!gldAbortVersion.isEmpty())) {
                // The temp directory still holds that version unpacked, so it is swapped in
                // without downloading. If this run has itself been aborted meanwhile, only an
                // Abort event is logged.
                if (0 == gldVersion.compareTo(gldAbortVersion)) {
                    if (mStatus !=  RuntimeConfigStatus.Aborted) {
                	    finalizeInstallation(gldVersion);
                        Log.d(TAG, "doInBackground: finalize the aborted installation of version version:" + gldVersion);
                        return;
                    }

                    mLastError = PublishingSDKErrors.PSDK_NO_ERROR;
                    logEvent("Abort", gldVersion);
                    Log.d(TAG, "doInBackground: finalize the aborted installation of version version:" + gldVersion + " was aborted");
                    return;
                }

                // An abort file for a different version marks the temp directory as stale, so it
                // is cleared before the new version is unpacked there.
                mFileUtils.removeDir(mTmpBundleDir);
            }

            Log.d(TAG, "doInBackground: local version:" + currentVersion + ", server version: " + gldVersion + ", need to update from server");
            // An Aborted status is kept rather than overwritten; the download still proceeds, and
            // installBundle decides at the end whether to swap.
            if (mStatus != RuntimeConfigStatus.Aborted) {
                setStatus(RuntimeConfigStatus.Downloading);
            }

            // The zip is saved into the bundle directory under the last segment of its location,
            // which is the name installBundle opens.
            if (!mConnector.startDownload(bundleLocation, mBundleDir)) {
                setStatus(RuntimeConfigStatus.Error);
                mLastError = PublishingSDKErrors.PSDK_RUNTIME_CONFIG_FAILED_TO_DOWNLOAD_BUNDLE_ERROR;
                logError("doInBackground: get bandle path error: " + mLastError.getDescription());
                logEvent("Failed", currentVersion);
                return;
            }

            if (!installBundle(bundleLocation, gldVersion)) {
                setStatus(RuntimeConfigStatus.Error);
                mLastError = PublishingSDKErrors.PSDK_RUNTIME_CONFIG_FAILED_TO_UNZIP_BUNDLE_ERROR;
                logError("doInBackground: get bandle path error: " + mLastError.getDescription());
                logEvent("Failed", currentVersion);
                return;
            }

        } catch (Exception e) {
            setStatus(RuntimeConfigStatus.Error);
            mLastError = PublishingSDKErrors.PSDK_RUNTIME_CONFIG_UKNOWN_ERROR;
            logError("doInBackground: " + mLastError.getDescription() + ", exception: " + e.getMessage());
            logEvent("Failed", currentVersion);
            e.printStackTrace();
        }
        finally {
            stopAbortTimer();
        }
    }

    private void setStatus(RuntimeConfigStatus status) {
        // Locks the same monitor that logEvent and abort use for notify.
        synchronized (this) {
            mStatus = status;
        }
    }

    /**
     * Sends two events: "gldversion" carrying the version, and "runtimeconfig" carrying the end
     * state, the elapsed seconds and, if set, the last error. Callers must therefore set
     * mLastError before calling.
     */
    private void logEvent(String state, String gldVersion) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("version", gldVersion);
        ServiceManager.instance().getAnalytics().logEvent("gldversion", parameters, false);
        long downloadSecs = System.currentTimeMillis() / 1000 - mStartTime;
        parameters.clear();
        parameters.put("end state", state);
        // For example, a start of 1000 and an end of 1004 report "4", while 1012 reports "10+".
        if (downloadSecs > 10) {
            parameters.put("download seconds", "10+");
        }
        else {
            parameters.put("download seconds", Long.toString(downloadSecs));
        }
        if (mLastError != PublishingSDKErrors.PSDK_NO_ERROR) {
            parameters.put("error", mLastError.getDescription());
        }
        ServiceManager.instance().getAnalytics().logEvent("runtimeconfig", parameters, false);

        synchronized (this) {
            // Wakes one thread waiting on this object, so it can re-read the status once the run
            // has ended.
            notify();
        }
    }

    private void saveVersionFile(String gldVersion) {
        // Lives inside the bundle directory, so it has to be written after finalizeInstallation
        // replaces that directory.
        String versionFileName = mBundleDir + "version.txt";
        mFileUtils.saveStringToFile(versionFileName, gldVersion);
    }

    private void saveAbortFile(String gldVersion) {
        // Lives in the temp directory next to the unpacked files it refers to.
        String versionFileName = mTmpBundleDir + "abort.txt";
        mFileUtils.saveStringToFile(versionFileName, gldVersion);
    }

    private String readAndDeleteAbortFile() {
        String fullPathFileName = mTmpBundleDir + "abort.txt";
        String result = readFromFile(fullPathFileName);
        mFileUtils.removeFile(fullPathFileName);
        return result;
    }

    /**
     * Returns null when the file is absent; otherwise returns whatever the file utility reads.
     */
    private String readFromFile(String fullPathFileName) {
        String result = null;
        if (false == mFileUtils.isFileExist(fullPathFileName)) {
            return result;
        }

        result = mFileUtils.getStringFromFile(fullPathFileName);
        return result;
    }

    private String getLocalVersion() {
        String versionFileName = mBundleDir + "version.txt";
        // An absent file yields "" rather than null; null can come only from the read itself.
        return !mFileUtils.isFileExist(versionFileName) ? "" : mFileUtils.getStringFromFile(versionFileName);
    }

    /**
     * Returns null when the "gldVersion" key is missing, which the caller reports as a missing-key
     * error.
     */
    private String getServerVersion(JSONObject config) {
        String version = null;
        try {
            version = config.getString("gldVersion");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return version;
    }

    private boolean installBundle(String bundleLocation, String gldVersion) {
        // For example, "/b/bundle3.zip" becomes "bundle3.zip" under the bundle directory. Without
        // any slash, lastIndexOf gives -1 and the whole string is used.
        int lastSlash = bundleLocation.lastIndexOf('/');
        if (mStatus != RuntimeConfigStatus.Aborted) {
            setStatus(RuntimeConfigStatus.Installing);
        }
        String zipFileName = mBundleDir + bundleLocation.substring(lastSlash + 1);
        ZipDecompress zipDecompress = createZipDecompress(zipFileName, mTmpBundleDir);
        // A failed unzip clears the partly filled temp directory, so no abort file or later swap
        // can pick it up.
        if (!zipDecompress.unzip()) {
            mFileUtils.removeDir(mTmpBundleDir);
            return false;
        }

        // Stopped before the swap so that the timer cannot set Aborted while directories are being
        // replaced.
        stopAbortTimer();
        if (mStatus != RuntimeConfigStatus.Aborted) {
            finalizeInstallation(gldVersion);
            Log.d(TAG, "installBundle: installation of version: " + gldVersion + " succeed");
        }
        else {
            saveAbortFile(gldVersion);
            mFileUtils.removeFile(zipFileName);
            logEvent("Abort", gldVersion);
            Log.d(TAG, "installBundle: abort installation of version: " + gldVersion);
        }

        return true;
    }

    /**
     * Cancels any earlier timer first, so at most one abort is pending. AbortTask runs on the
     * Timer's own thread.
     */
    private void startAbortTimer(long timeout) {
        stopAbortTimer();
        if (timeout > 0) {
            mAbortTimer = new Timer();
            mAbortTimer.schedule(new AbortTask(this), timeout);
        }
    }

    /**
     * Safe to call repeatedly: it is called after unzipping and again in doInBackground's finally
     * block.
     */
    private void stopAbortTimer() {
        if (null != mAbortTimer) {
            mAbortTimer.cancel();
            mAbortTimer = null;
        }
    }

    /**
     * Returns null for empty, unreadable or invalid JSON.
     */
    private JSONObject parseGldConfigFile() {
        JSONObject gldConfig = null;
        String fullPathFileName = mBundleDir + "gld.json";
        String jsonStr = mFileUtils.getStringFromFile(fullPathFileName);
        // The downloaded gld.json is deleted before parsing, so a later run cannot reuse a stale
        // copy.
        mFileUtils.removeFile(fullPathFileName);
        if ((null == jsonStr) || (jsonStr.isEmpty())) {
            return gldConfig;
        }

        try {
            gldConfig = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return gldConfig;
    }

    /**
     * Returns the "gldBundleLocation" string, or null when the key is missing; the passed-in value
     * is always replaced.
     */
    private String readBundleLocation(JSONObject gldConfig, String bundleLocation) {
        try {
            bundleLocation = gldConfig.getString("gldBundleLocation");
        } catch (JSONException e) {
            e.printStackTrace();
            bundleLocation = null;
        }
        return bundleLocation;
    }

    /**
     * The order matters. Removing the old directory also deletes the downloaded zip and the old
     * version.txt; the rename moves the new files in, and only then is the new version written.
     */
    private void finalizeInstallation(String gldVersion) {
        mFileUtils.removeDir(mBundleDir);
        mFileUtils.rename(mTmpBundleDir, mBundleDir);
        saveVersionFile(gldVersion);
        setStatus(RuntimeConfigStatus.Done);
        mLastError = PublishingSDKErrors.PSDK_NO_ERROR;
        logEvent("Success", gldVersion);
    }

    protected void abort() {
        // Done and Error are final and left untouched; any other state, including Initialized,
        // becomes Aborted. The background task notices this at its next status check.
        if ((mStatus != RuntimeConfigStatus.Done) && (mStatus != RuntimeConfigStatus.Error)) {
            setStatus(RuntimeConfigStatus.Aborted);
            synchronized (this) {
                notify();
            }
        }
    }

    private void logError(String msg) {
        Log.e(TAG, msg);
        ServiceManager.instance().getLogger().log(msg, PublishingSDKAppLogger.Error);
    }


    //region: RuntimeConfig
    @Override
    public RuntimeConfigStatus getStatus() {
        return mStatus;
    }

    @Override
    public int getDownloadPercentage() {
        // The percentage is delegated to the connector only while downloading; every other state
        // returns -1.
        if (RuntimeConfigStatus.Downloading == mStatus) {
           return mConnector.getDownloadPercentage();
        }

        return -1;
    }

    @Override
    public PublishingSDKErrors getPSDKLastError() {
        return mLastError;
    }

    @Override
	public String relativeToAbsolute(String relativePath) {
		// The bundle directory ends with a slash, so for example "img/a.png" becomes that
		// directory plus "img/a.png". The result is null when no such file exists.
		String filePath = mBundleDir + relativePath;
		File file = new File(filePath);
		return file.exists() ? filePath : null;
	}
    //endregion

    //region: AppLifeCycleDelegate
    @Override
    public void onResume(AppLifeCycleResumeState resumeState) {
        // Any resume state other than RESUME starts a run. The returned error is ignored, and
        // isReadyToRun refuses a run that is still in progress.
        if (AppLifeCycleResumeState.RESUME != resumeState) {
            runConfig();
        }
    }

    @Override
    public void onPaused() {
    }
    //endregion

    //region: Factory methods
    protected RuntimeConfigServer createRuntimeConfigServer() {
        // A new server client is created for each background run. These protected factories supply
        // every collaborator the class uses.
        return new RuntimeConfigServer();
    }

    protected PublishingSDKFileUtils createPublishingSDKFileUtils() {
        return new PublishingSDKFileUtils();
    }

    protected ZipDecompress createZipDecompress(String compressedPath, String uncompressedPath) {
        return new ZipDecompress(compressedPath, uncompressedPath);
    }
    //endregion

    private class AbortTask extends TimerTask {
        RuntimeConfigImpl mRuntimeConfig;

        AbortTask(RuntimeConfigImpl runtimeConfig) {
            mRuntimeConfig = runtimeConfig;
        }

        @Override
        public void run() {
            // Runs on the timer thread, concurrently with the background task.
            mRuntimeConfig.abort();
        }
    }

    private class RuntimeConfigAsyncTask extends AsyncTask<Void, Void, Void> {

        RuntimeConfigImpl mRuntimeConfig;

        RuntimeConfigAsyncTask(RuntimeConfigImpl runtimeConfig) {
            mRuntimeConfig = runtimeConfig;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The whole sync runs on the worker thread and produces no result for onPostExecute.
            mRuntimeConfig.doInBackground();
            return null;
        }
    }
}
