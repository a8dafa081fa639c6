/*
 * Single injected facade that forwards analytics calls to one backend, created by start and
 * released by stop. Before start or after stop, every logging call is dropped without error.
 * setMainActivity has to come first, because start and stop hand the stored activity to the
 * backend. The comma-separated variant splits its keys and values and keeps at most 10 keys before
 * forwarding.
 */
package com.privotec.mobile.services;

import android.app.Activity;
import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Singleton
public class AnalyticsService {	

	/**
	 * These strings are public, static and not final, so a write from any class changes them for
	 * every reader.
	 */
	public static String FLURRY_PARAM_PAGE_NUMBER = "Page Number";
	public static String FLURRY_EVENT_OWN_ADS_BUTTON_CLICKED = "Own Ads Button Clicked";
	public static String FLURRY_EVENT_TIMEZONE = "TimeZone";
	public static String FLURRY_EVENT_TIMEZONE_US = "TimeZoneUS";
	public static String FLURRY_PARAM_AD_IMAGE_NAME = "Ad Image Name";
	public static String FLURRY_PARAM_ZONE = "Zone";
	public static String FLURRY_EVENT_APPLICATION_SHELF_APP_STORE = "Application Shelf - Open App Store";
	public static String FLURRY_EVENT_APPLICATION_SHELF_INSTALLED = "Application Shelf - Open Installed App";
	public static String FLURRY_PARAM_APP_NUMBER = "App Number";
	public static String FLURRY_PARAM_APP_NAME = "App Name";
	public static String FLURRY_EVENT_TOTAL_INAPP_PURCHASE = "Total In-App Purchase";
	public static String FLURRY_EVENT_ON_PURCHASE = "On Purchase";
	public static String FLURRY_EVENT_INAPP_PURCHASE_PREFIX = "In-App Purchase";
	public static String FLURRY_EVENT_MULTIPLE_PURCHASE = "Multiple Purchase";
	public static String FLURRY_EVENT_INSTALLED_APPS_NUM = "Number Of Installed Apps";
	public static String FLURRY_PARAM_INAPP_ACTION = "Action";
	public static String FLURRY_PARAM_NUM_SESSION_ACTIVATION = "Game Session Number";
	public static String FLURRY_PARAM_SESSION_DURATION = "Session duration";
	public static String FLURRY_PARAM_LOCAL_TIME = "Local Time";
	public static String FLURRY_PARAM_TIME_DIFF_PURCHASES = "Time Diff Between purchases";
	public static String FLURRY_EVENT_SCENE_NAME_PREFIX = "Scene Name";
	public static String FLURRY_EVENT_SCENE_DURATION = "Scene Duration";
	public static String FLURRY_PARAM_GAME_DURATION = "Game duration";
	public static String FLURRY_EVENT_APP_RATER_GOOGLE = "App Rater Google Play";
	public static String FLURRY_EVENT_APP_RATER_AMAZON = "App Rater Amzon";
	public static String FLURRY_VALUE_CANCELED_NO_INTERNET = "Canceled - no Internet connection";
	public static String FLURRY_VALUE_PURCHASE_COMPLETED_AFTER_PURCHASE = "Purchase completed successfully - after purchase request";
	public static String FLURRY_VALUE_PURCHASE_COMPLETED_SUCCESSFUL = "Purchase completed successfully";
	public static String FLURRY_VALUE_PURCHASE_COMPLETED_ALREADY_ENTITLED = "Purchase already entitled";
	public static String FLURRY_VALUE_PURCHASE_INVALID_SKU = "Purchase failed due to invalid SKU";
	public static String FLURRY_VALUE_PURCHASE_FAILED = "Purchase failed";
	public static String FLURRY_VALUE_BILLING_NOT_SUPPORTED = "Google Play billing not supported";
	public static String FLURRY_EVENT_BACK_PRESSED = "Back Pressed";
	public static String FLURRY_PARAM_OPERATION_TYPE = "Operation Type";
	public static String FLURRY_VALUE_SHOW_EXIT_DIALOG = "show exit dialog";
	public static String FLURRY_VALUE_START_BOOKSHELF = "start bookshelf";
	public static String FLURRY_VALUE_HIDE_EXIT_DIALOG = "hide exit dialog";
	public static String FLURRY_EVENT_EXIT_DIALOG_YES = "exit dialog - user pressed yes";
	public static String FLURRY_EVENT_EXIT_DIALOG_NO = "exit dialog - user pressed no";
	public static String FLURRY_EVENT_EXIT_ON_SECOND_BACK = "exit - user pressed back twice";
	public static String FLURRY_EVENT_SCREEN_RESOLUTION = "Screen Resolution";
	public static String FLURRY_PARAM_SCREEN_WIDTH = "Screen width";
	public static String FLURRY_PARAM_SCREEN_HEIGHT = "Screen height";
	public static String FLURRY_EVENT_INAPP_CONSUMABLE_ITEM_PURCHASE_PREFIX =  "TT_InAppConsumablePurchase";
	public static String FLURRY_PARAM_CONSUMABLE_COUNT = "Consume Count";
	public static String FLURRY_PARAM_CONSUMABLE_GAME_TIME_BETWEEN_PURCHASES = "Game Time Between Consume";
	public static String FLURRY_EVENT_DEVICE_INFO = "Device Info";
	public static String FLURRY_PARAM_DEVICE_IDIOM = "Device Idiom";
	public static String FLURRY_PARAM_DEVICE_MODEL = "Device Model";
	public static String FLURRY_PARAM_DEVICE_SYSTEM_VERSION = "System Version";
	public static String FLURRY_VALUE_DEVICE_IDIOM_TABLET = "Tablet";
	public static String FLURRY_VALUE_DEVICE_IDIOM_MINI_TABLET = "Mini Tablet";
	public static String FLURRY_VALUE_DEVICE_IDIOM_PHONE = "Phone";
	public static String FLURRY_EVENT_MUTE_ALERT = "Mute Pop-up Button Clicked";
	public static String FLURRY_PARAM_MUTE_ALERT_BUTTON = "Button Name";
	public static String FLURRY_VALUE_MUTE_ALERT_BUTTON_OK = "Ok";
	public static String FLURRY_VALUE_MUTE_ALERT_BUTTON_DONT_SHOW_AGAIN = "Don't Show Again";


	@Inject
	ApplicationService applicationService;
	
	/**
	 * Passed to the backend's start and stop. It is null there if setMainActivity was never
	 * called.
	 */
	Activity mainActivity;
	/**
	 * A null value means not started, and every forwarding method checks it before calling
	 * through.
	 */
	private IAnalyticsInterface analytics = null;
	
	public void setMainActivity(Activity mainActivityIn) {
		mainActivity = mainActivityIn;		
	}
	
	/**
	 * Only the first call while no backend exists has any effect. A different key or backend flag
	 * is ignored until stop clears the backend.
	 */
	public void start(String key, boolean flurry) {
		if (analytics == null) {
			if(flurry){
				analytics = new AnalyticsFlurryService();
			}
			else{
				analytics = new AnalyticsGoogleService();
			}
			analytics.start(key, mainActivity);
		}
	}	
	
	public void logEvent(String log, boolean endSession) {
		if (analytics != null) {
			analytics.logEvent(log, endSession);
		}
	}
	
	public void logEventWithParam(String log, String type, String value, boolean endSession) {
		if (analytics != null) {
			analytics.logEventWithParam(log, type, value, endSession);
		}
	}
	
	/**
	 * The lists go through unchanged, without the 10-key limit applied by logEventWithParams.
	 */
	public void logEventWithParamsDict(String log, List<String> types, List<String> values, boolean endSession) {
		if (analytics != null) {			
			analytics.logEventWithParams(log, types, values, endSession);
		}
	}
	
	/**
	 * String.split drops trailing empty pieces and does not trim spaces. Example: "a,b," gives
	 * ["a","b"], "a, b" gives ["a"," b"], and "" gives one empty string. A comma inside a value
	 * splits that value too.
	 */
	public void logEventWithParams(String log, String types, String values, boolean endSession) {
		if (analytics != null) {	
			List<String> typesArray = new ArrayList<String>(Arrays.asList(types.split(",")));
			List<String> valuesArray = new ArrayList<String>(Arrays.asList(values.split(",")));
			// Removes from the end until 10 keys remain. Example: 12 keys and 11 values leave 10
			// keys and 10 values, with a null value logged for index 11. With 12 keys and 14
			// values, 10 keys and 12 values remain, because only matching indices are removed.
			if(typesArray.size() > 10){
				Log.e("logEventWithParams", "logEventWithParams : EXCEEDED 10 PARAMETERS!"); 
				while(typesArray.size() > 10){
					int lastIndex = typesArray.size() - 1;
					String badType = typesArray.get(lastIndex);
					// The values list can be shorter than the keys list, so the index is checked
					// before reading or removing a value.
					String badValue = lastIndex < valuesArray.size() ? valuesArray.get(lastIndex) : null;
					Log.e("logEventWithParams", "logEventWithParams removed key " + badType + " and value" + badValue);
					typesArray.remove(lastIndex);
					if (lastIndex < valuesArray.size()) {
						valuesArray.remove(lastIndex);
					}
				}
			}
			analytics.logEventWithParams(log, typesArray, valuesArray, endSession);
		}
	}
	
	public void logEventWithParam2(String log, String type1, String value1, String type2, String value2, boolean endSession) {
		if (analytics != null) {
			analytics.logEventWithParam2(log, type1, value1, type2, value2, endSession);
		}
	}
	
	public void logEventWithParam3(String log, String type1, String value1, String type2, String value2, String type3, String value3, boolean endSession) {
		if (analytics != null) {
			analytics.logEventWithParam3(log, type1, value1, type2, value2, type3, value3, endSession);
		}
	}
	
	public void endTimedEvent(String log) {
		if (analytics != null) {
			analytics.endTimedEvent(log);			
		}
	}
	
	public void sendView(String screen) {
		if (analytics != null) {
			analytics.sendView(screen);
		}
	}
	
	/**
	 * Clearing the backend after stopping lets a later start build a new one, possibly of the
	 * other kind.
	 */
	public void stop() {
		if (analytics != null) {
			analytics.stop(mainActivity);
			analytics=null;
		}
	}
}
