/*
 * Buffers log lines in a size-capped file in the cache directory and uploads them as one JSON
 * document when the app pauses. log() filters by level and hands each write to a single background
 * thread. onPaused() takes the file's contents under the same lock, deletes the file and posts the
 * contents. On a non-200 reply the unsent lines are put back ahead of any written since; on a 302
 * the logger stops for good. The lock on the path string coordinates the writer thread with the
 * pausing thread.
 */
package com.privotec.publishingsdk.core.utils;

import android.util.Log;

import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.AppLifeCycleResumeState;
import com.privotec.publishingsdk.core.HttpConnector;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishingSDKAppLogger implements AppLifeCycleDelegate {

	private static final String TAG = PublishingSDKAppLogger.class.getSimpleName();
	/**
	 * Separates message, UTC timestamp and level name; a message that contains it splits into more
	 * than three fields and is dropped at upload.
	 */
	private static final String LOG_DELIMITER = ";"; 

	private boolean mStopLogger = false;
	/**
	 * Set once the file passes MAX_LOG_FILE_SIZE bytes; log() then drops lines until a successful
	 * upload clears it.
	 */
	private boolean mFileAtMaxSize = false;
	private PublishingSDKAppInfo mAppInfo; 
	private ExecutorService mWriter;
	private String mLogFile;
	private PublishingSDKFileUtils mFileUtils = new PublishingSDKFileUtils();
	public static final int None = 0;
	public static final int Error = 1;
	public static final int Warning = 2;
	public static final int Info = 3;
	/**
	 * A line is kept only when its type is at most this level; with the default None, Error
	 * through Info are all dropped. Example: at Warning, Error and Warning are kept and Info is
	 * dropped.
	 */
	public int mLogLevel = None;
	private static final long MAX_LOG_FILE_SIZE = 1000000;
	String[] mLogLevelStr = {"None", "Error", "Warning", "Info"};
	/**
	 * Random for each logger instance and sent with every upload.
	 */
	private String mGuid = UUID.randomUUID().toString();
	SimpleDateFormat mDateFormat;
	public static final String PSDK_LOGGER_VERSION_KEY = "2";
	private String mStore = null;
	
	public PublishingSDKAppLogger(String store, PublishingSDKAppInfo aAppInfo)
	{
		mAppInfo = aAppInfo;
		mWriter = Executors.newSingleThreadExecutor();
		mFileUtils.makeDir(mAppInfo.getCacheDir() + "/ttpsdk");
		mLogFile = mAppInfo.getCacheDir() + "/ttpsdk/PSDK.log";
		mDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
		mDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		mStore = store;
	}

	@Override
	public void onResume(AppLifeCycleResumeState aResumeState) {
	}

	@Override
	public void onPaused() {

		if(mStopLogger) 
		{
			Log.v(TAG, "logger was stopped");
			return;
		}

		if(!mFileUtils.isFileExist(mLogFile))
		{
			Log.d(TAG, "log file not exist");
			return;
		}

		String logFileContent =  null;
		synchronized(mLogFile)
		{
			// Reading and deleting under the lock means lines written after this point start a new
			// file and are neither lost nor sent twice.
			logFileContent = mFileUtils.getStringFromFile(mLogFile);
			if(logFileContent != null)
			{
				mFileUtils.removeFile(mLogFile);
			}
			else 
				return;
		}

		String[] lines =  logFileContent.split("\n");

		if(lines.length==0) 
		{
			Log.d(TAG, "log file exist but empty");
			return;
		}

		String logData = null;
		try 
		{
			JSONArray jsonLines = new JSONArray();

			for(String line : lines)
			{
				String data[] =  line.split(LOG_DELIMITER);

				// Skips lines that do not split into exactly message, time and priority.
				if(data.length != 3 ) continue;

				JSONObject jobj = new JSONObject();

				jobj.put("message",  data[0]);
				jobj.put("time",  	 data[1]);
				jobj.put("priority", data[2]);
				jsonLines.put(jobj);
			}

			JSONObject jobj = new JSONObject();
			jobj.put("log", 		jsonLines);
			jobj.put("guid", 		mGuid);
			jobj.put("logger_version", 	PSDK_LOGGER_VERSION_KEY);
			jobj.put("psdk_version", 	"1.4");
			jobj.put("store",      	 	mStore);
			jobj.put("bundleId",			mAppInfo.getAppId());

			logData = jobj.toString();
		}
		catch(JSONException json_ex)
		{
			Log.e(TAG,"onPaused send log JSONException: " + json_ex.getMessage());
			return;
		}

		HttpConnector httpConnector = new HttpConnector(null);
		String serverUrl = "http://clientlogger.example/log/";
		int responseCode = httpConnector.postData(serverUrl, logData);
		if(responseCode == HttpURLConnection.HTTP_MOVED_TEMP)
		{
			Log.d(TAG, "onPaused server return 302, logger will stop sending requests");
			// Permanent for this instance: from now on both log() and onPaused() return early.
			mStopLogger = true;
		}
		else if(responseCode != HttpURLConnection.HTTP_OK)
		{
			synchronized(mLogFile)
			{
				// Old content goes first, then anything logged during the upload, which keeps
				// lines in time order.
				if(!mFileUtils.isFileExist(mLogFile))
					mFileUtils.appendLine(mLogFile, logFileContent);
				else
				{
					String newLogFileContent = mFileUtils.getStringFromFile(mLogFile);
					mFileUtils.removeFile(mLogFile);
					mFileUtils.appendLine(mLogFile, logFileContent);
					mFileUtils.appendLine(mLogFile, newLogFileContent);
				}
			}
		}
		else
		{
			mFileAtMaxSize = false;
		}
	}

	public void log(final String aMsg, final int aType)
	{
		if(mStopLogger || mFileAtMaxSize || aType > mLogLevel) return;

		// Writes on one writer thread, in the order logged, so the caller never blocks on file I/O.
		mWriter.execute(new Runnable(){

			@Override
			public void run() {
				synchronized(mLogFile)
				{
					if(mFileAtMaxSize)
						return;

					// The size is checked before appending, so the file can pass the cap by one
					// line before writes stop.
					mFileAtMaxSize = mFileUtils.getFileSize(mLogFile) > MAX_LOG_FILE_SIZE;
					if(!mFileAtMaxSize)
					{
						mFileUtils.appendLine(mLogFile, String.format("%s%s%s%s%s", aMsg, LOG_DELIMITER,
								mDateFormat.format( new Date()), LOG_DELIMITER , mLogLevelStr[aType]));
					}
				}
			}
		});
	}
}
