/*
 * Key-value storage over the app's private SharedPreferences file, named after the package; each
 * write commits synchronously and returns whether it succeeded.
 */
package com.privotec.publishingsdk.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import junit.framework.Assert;

public class LocalStorage 
{
	SharedPreferences mPrefs;
	
	public LocalStorage(Activity parentActivity)
	{
		// Fixed at construction; every instance in the same package reads and writes the same
		// file.
		mPrefs = parentActivity.getSharedPreferences(parentActivity.getPackageName(), Context.MODE_PRIVATE);
	}
	
	public boolean setString(String key, String value) 
	{
		Assert.assertNotNull(mPrefs);
		// commit() blocks until the write finishes and reports success.
		return mPrefs.edit().putString(key, value).commit();
	}
	
	public String getString(String key) 
	{
		Assert.assertNotNull(mPrefs);
		// Returns null when the key is absent.
		return mPrefs.getString(key, null);
	}
	
	public boolean setBoolean(String key, boolean value) 
	{
		Assert.assertNotNull(mPrefs);
		return mPrefs.edit().putBoolean(key, value).commit();
	}
	
	public boolean getBoolean(String key, boolean def) 
	{
		Assert.assertNotNull(mPrefs);
		return mPrefs.getBoolean(key, def);
	}
	
	public boolean hasKey(String key) 
	{
		Assert.assertNotNull(mPrefs);
		return mPrefs.contains(key);
	}
	
	public boolean delete(String key)
	{
		Assert.assertNotNull(mPrefs);
		return mPrefs.edit().remove(key).commit();
	}
}
