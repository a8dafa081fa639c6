/*
 * Finds level data files by name and turns a level's JSON into plain Java maps and lists.
 * getDataFileContent builds candidate names, the language subfolder first and then the bare name.
 * It asks the runtime config for a local copy of each and, failing that, opens each under the
 * levels folder in the assets. init sets that folder and the starting language, so it must run
 * before lookups. getData reads "<level>.json" through getDataFileContent and converts nested
 * JSONObject, JSONArray and JSONObject.NULL values recursively.
 */
package com.privotec.publishingsdk.gld;

import android.content.Context;
import android.util.Log;

import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.utils.PublishingSDKFileUtils;
import com.privotec.publishingsdk.services.GameLevelData;
import com.privotec.publishingsdk.services.RuntimeConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Level data files: the runtime-config bundle first, then the local folder in the assets; in each,
 * the language folder before the plain file name.
 */
public class GameLevelDataImpl implements GameLevelData {

    private static final String TAG = GameLevelDataImpl.class.getSimpleName();
    private Context mContext;
    private String mLevelsResDir;
    private String mLanguage;

    public GameLevelDataImpl(Context context) {
        mContext = context;
    }

    @Override
    public void init(String levelsResDir, String defaultLanguage) {
        mLevelsResDir = levelsResDir;
        mLanguage = defaultLanguage;
    }

    @Override
    public void setLanguage(String language) {
        mLanguage = language;
    }

    @Override
    public String getDataFileContent(String fileName) {
        // With language "fr" and file "l1.json" the order is "fr/l1.json", then "l1.json". A null
        // language tries only the plain name.
        String[] names = mLanguage == null ? new String[] {fileName} : new String[] {mLanguage + "/" + fileName, fileName};
        RuntimeConfig runtimeConfig = ServiceManager.instance().getRuntimeConfig();
        if (runtimeConfig != null) {
            for (String name : names) {
                String path = runtimeConfig.relativeToAbsolute(name);
                // The first name the runtime config maps to a path wins, and that file's read
                // result is returned as is. Assets are not tried after that.
                if (path != null) {
                    return new PublishingSDKFileUtils().getStringFromFile(path);
                }
            }
        }
        for (String name : names) {
            try {
                // A missing asset throws, is logged here, and the loop moves on to the next name.
                // If every name fails, the method returns null.
                return new PublishingSDKFileUtils().getStringFromStream(mContext.getAssets().open(mLevelsResDir + "/" + name));
            } catch (Exception e) {
                Log.e(TAG, "getDataFileContent: " + name + " not in " + mLevelsResDir + ": " + e);
            }
        }
        return null;
    }

    @Override
    public Map<String, Object> getData(String levelName) {
        try {
            // Content that is not valid JSON makes parsing throw, and the catch returns null.
            return toMap(new JSONObject(getDataFileContent(levelName + ".json")));
        } catch (Exception e) {
            Log.e(TAG, "getData " + levelName + " failed: " + e);
            return null;
        }
    }

    private static Map<String, Object> toMap(JSONObject json) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, toValue(json.opt(key)));
        }
        return map;
    }

    private static Object toValue(Object value) {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.opt(i)));
            }
            return list;
        }
        // JSONObject.NULL becomes Java null, so callers never see the sentinel. Strings, numbers
        // and booleans pass through unchanged.
        return value == JSONObject.NULL ? null : value;
    }
}
