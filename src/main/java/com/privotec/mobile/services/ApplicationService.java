/*
 * Hands other code the injected application Context and its external files folder.
 */
package com.privotec.mobile.services;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;

@Singleton
public class ApplicationService {

	@Inject
	private Context mContext;

	/**
	 * The application context bound in the root injector.
	 */
	public Context getContext() {
		return mContext;
	}

	public File getExternalFilesDir() {
		// A null type gives the folder's root rather than a media subfolder.
		return mContext.getExternalFilesDir(null);
	}
}
