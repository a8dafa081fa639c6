/*
 * Declares per-level data lookup by name, raw data file reads, initialisation with a resource
 * directory and language, and language switching.
 */
package com.privotec.publishingsdk.services;

import java.util.Map;

public interface GameLevelData {
	Map<String, Object> getData(String levelName);
	String getDataFileContent(String fileName);
	void init(String levelsResDir, String defaultLanguage);
	void setLanguage(String language);
}
