package com.privotec.mobile.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * User data in the app's default SharedPreferences; put values are stored by save.
 */
@Singleton
public class UserDataService {

	/**
	 * One editor is kept for the service's life, so puts build up until save writes them all.
	 */
	private final SharedPreferences.Editor mEditor;

	@Inject
	public UserDataService(Context context) {
		mEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
	}

	public void put(String key, String value) {
		mEditor.putString(key, value);
	}

	public void save() {
		// commit writes to disk on the calling thread before returning.
		mEditor.commit();
	}
}
