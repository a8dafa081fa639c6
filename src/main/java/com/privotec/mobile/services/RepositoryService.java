package com.privotec.mobile.services;

import android.content.Context;

import com.google.inject.Inject;

import java.io.File;

public class RepositoryService {

	@Inject
	private Context mContext;

	/**
	 * The absolute path of the named file in the app's files folder, or null when no name is given.
	 */
	public String resolveFilename(String name) {
		if (name == null) return null;
		// Only builds the path; the file need not exist. A name containing separators points into
		// subfolders.
		return new File(mContext.getFilesDir(), name).getAbsolutePath();
	}
}
