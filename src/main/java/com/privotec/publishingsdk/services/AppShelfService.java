/*
 * Declares the app shelf contract: location setup from a string map, showing a named location,
 * language, readiness, last error and house-ads configuration.
 */
package com.privotec.publishingsdk.services;

import com.privotec.publishingsdk.core.PublishingSDKErrors;

import java.util.Map;

public interface AppShelfService {
	void initLocations(Map<String, String> initAppShelfFromConfig);
	boolean show(String locationName);
	void close();
	
	void setLanguage(String language);
	
	public boolean isLocationReady(String locationName);
	PublishingSDKErrors getPSDKLastError();
	boolean isClosedByBackButton();
	
	String getHouseAdsConfiguration();
}
