package com.privotec.publishingsdk.monetization.locationmgr;

import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.AppLifeCycleResumeState;
import com.privotec.publishingsdk.core.PublishingSDKErrors;
import com.privotec.publishingsdk.core.utils.LocationInternalDelegate;
import com.privotec.publishingsdk.services.AppShelfService;
import com.privotec.publishingsdk.services.LocationMgr;
import com.privotec.publishingsdk.services.LocationMgrDelegate;

import java.util.Map;

import junit.framework.Assert;

public class LocationMgrImpl implements AppLifeCycleDelegate, LocationInternalDelegate,
		LocationMgr {

	/**
	 * Used when the constructor gets a null server domain.
	 */
	private final static String	SERVER_DOMAIN = "location.configserver.example";
	private final static String	DEFAULT_DOMAIN = "default.configserver.example";
	
	protected Map<String, String>	mLocations;
	String							mServerDomain;
	String							mDefaultDomain;
	AppShelfService                 mAppShelfService;
	private Map<String, String> 	mConfiguration;
	LocationMgrDelegate				mDelegate;
	
	/**
	 * Private constructor, creates a lcoation mgr for the application.
	 * @param delegate
	 */
	private LocationMgrImpl(AppLifeCycleMgr appLifeCycleMgr, LocationMgrDelegate delegate, String serverDomain, String defaultDomain) {
		mDelegate = delegate;
		
		appLifeCycleMgr.register(this);
		// A null argument falls back to the built-in domain.
		mServerDomain = serverDomain != null ? serverDomain : SERVER_DOMAIN;
		mDefaultDomain = defaultDomain != null ? defaultDomain : DEFAULT_DOMAIN;
	}
	
	/**
	 * Private method, sets the appshelf service.
	 */
	private void setAppshelfService(AppShelfService appShelfService)
	{
		mAppShelfService = appShelfService;
	}

	/**
	 * Private method, passes the locations to the appshelf service.
	 */
	private void initLocations(Map<String, String> locations) {
		// initLocations needs setAppshelfService to have run first.
		Assert.assertNotNull(mAppShelfService);
		mLocations = locations;
		mAppShelfService.initLocations(locations);
	}
	
	/**
	 * Public method, shows the given location through the appshelf service.
	 */
	@Override
	public void show(String location) {
		mAppShelfService.show(location);
	}	
	
	/**
	 * Public method, returns string configuration parameter for given key.
	 */
	@Override
	public String getString(String key) {
		// Returns null when the key is missing or no configuration was loaded.
		String value = null;
		
		if (mConfiguration != null)
			value = mConfiguration.get(key);
		
		return value;
	}
	
	/**
	 * Public method, returns string configuration parameter for given key with default value.
	 */
	@Override
	public String getString(String key, String defaultValue) {
		String value = getString(key);
		// Only null falls back to the default.
		return value != null ? value : defaultValue;
	}
	
	/**
	 * Public method, returns boolean configuration parameter for the given key with default value.
	 */
	@Override
	public boolean getBool(String key, boolean defaultValue) {
		// "yes" in any case is true; any other value is read as an integer, with 0 false and
		// everything else true. Of other words "no" in any case is false; the rest give the default.
		boolean b = true;
		String value = getString(key);
		if (value != null)
		{
			if (!value.equalsIgnoreCase("yes"))
			{
				try {
					int intValue = Integer.parseInt(value);
					if (intValue == 0)
					{
						b = false;
					}
				} catch (NumberFormatException e) {
					b = value.equalsIgnoreCase("no") ? false : defaultValue;
				}
			}
		}
		else
		{
			b = defaultValue;
		}
		return b;
	}
	
	/**
	 * Public method, returns integer configuration parameter for the given key with default value.
	 */
	@Override
	public int getInt(String key, int defaultValue) {
		String value = getString(key);
		try {
			return value != null ? Integer.parseInt(value) : defaultValue;
		} catch (NumberFormatException e) {
			// A value that is not a number gives the default.
			return defaultValue;
		}
	}
	
	/**
	 * Public method, returns float configuration parameter for the given key with default value.
	 */
	@Override
	public float getFloat(String key, float defaultValue) {		
		String value = getString(key);
		try {
			return value != null ? Float.parseFloat(value) : defaultValue;
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
	
	@Override
	/**
	 * LocationInternalDelegate, this delegate method returns when the location was loaded.	
	 */
	public void onLocationLoaded(String location, Object caller) {
		mDelegate.onLocationLoaded(location);
	}
	
	/**
	 * LocationInternalDelegate, this delegate method returns when loading the location has failed.	
	 */
	@Override
	public void onLocationFailed(String location, PublishingSDKErrors error, Object caller) {
		mDelegate.onLocationFailed(location, error);
	}

	/**
	 * LocationInternalDelegate, this delegate method returns when the location was shown.	
	 */
	@Override
	public void onShown(String location, Object caller) {
		mDelegate.onShown(location);
	}
	
	/**
	 * LocationInternalDelegate, this delegate method returns when the location was closed.	
	 */
	@Override
	public void onClosed(String location, Object caller) {
		mDelegate.onClosed(location);
	}

	/**
	 * AppLifeCycleDelegate, this delegate method returns when the application came to foreground
	 */

	@Override
	public void onResume(AppLifeCycleResumeState resumeState) {
		// Configuration is fetched on every resume state other than plain RESUME.
		if(resumeState != AppLifeCycleResumeState.RESUME)
		{
			LocationMgrServer	srv = new LocationMgrServer();
			// The server configuration is tried first and the default domain only if it returns
			// null; if both are null the previous configuration is kept.
			Map<String, String> configuration = srv.getConfiguration(mServerDomain); //server first
			if (configuration == null)
			{
				configuration = srv.getDefaultConfiguration(mDefaultDomain); //default url later
			}
			if (configuration != null)
			{
				mConfiguration = configuration;
			}
  			// Called even when no configuration was found.
  			mDelegate.onConfigurationLoaded();
		}
	}

	/**
	 * AppLifeCycleDelegate, this delegate method does nothing but must be implemented
	 */
	@Override
	public void onPaused() {
	}

}
