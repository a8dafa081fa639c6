/*
 * Fetches location-manager configuration files over HTTP from a given domain and flattens each
 * into a string map. The two public methods differ only in the file path.
 */
package com.privotec.publishingsdk.monetization.locationmgr;

import android.util.Log;

import com.privotec.publishingsdk.core.HttpConnector;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Fetches the location manager's configuration, a flat JSON object of strings.
 */
public class LocationMgrServer {

    private static final String TAG = LocationMgrServer.class.getSimpleName();

    public Map<String, String> getConfiguration(String domain) {
        return get(domain, "/locationmgr/config.json");
    }

    public Map<String, String> getDefaultConfiguration(String domain) {
        return get(domain, "/locationmgr/default.json");
    }

    private Map<String, String> get(String domain, String path) {
        try {
            // A null body, invalid JSON or a value that cannot be read all end in the catch. The
            // result is then null, so callers cannot tell a missing file from a malformed one.
            JSONObject json = new JSONObject(new HttpConnector(domain).getString(path));
            Map<String, String> map = new HashMap<String, String>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // getString coerces non-string values to text, so a number 3 is stored as "3".
                map.put(key, json.getString(key));
            }
            return map;
        } catch (Exception e) {
            Log.e(TAG, "get " + path + " from " + domain + " failed: " + e);
            return null;
        }
    }
}
