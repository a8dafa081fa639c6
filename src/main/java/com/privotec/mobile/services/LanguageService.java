package com.privotec.mobile.services;

import java.util.Locale;

public class LanguageService {

	/**
	 * The device's language code, e.g. "en".
	 */
	public String getPreferredLanguage() {
		// Reads the default locale on each call, so a locale change shows up on the next call.
		return Locale.getDefault().getLanguage();
	}
}
