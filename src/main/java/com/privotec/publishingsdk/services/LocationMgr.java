/*
 * Declares typed lookups of location values, each taking a fallback default except the
 * one-argument getString, and a call that shows a location.
 */
package com.privotec.publishingsdk.services;

public interface LocationMgr {
	
	public boolean getBool(String location, boolean defaultValue);
	public int getInt(String location, int defaultValue);
	public float getFloat(String location, float defaultValue);
	public String getString(String location);
	public String getString(String location, String defaultValue);
	public void show(String location);
	
}
