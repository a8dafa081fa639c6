/*
 * Forwards startup callbacks to a Unity game object through UnityPlayer.UnitySendMessage, found by
 * reflection when the object is built. When the class or method can't be found, the lookup failure
 * is logged and every later message is logged and dropped.
 */
package com.privotec.publishingsdk.splash.unity;

import android.util.Log;

import com.privotec.publishingsdk.core.StartupDelegate;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UnityStartupDelegate implements StartupDelegate {
	private static final String TAG = "UnityStartupDelegate";	
	private String _unityGameObjectListnerName = "PsdkSplashListnerService";
	/**
	 * Static, so every instance shares the last looked-up method; each constructor repeats the
	 * lookup.
	 */
	private static Method _unitySendMsgRefMethod = null;
	
	public UnityStartupDelegate() {
		super();
		initiateUnityPlayerClassByReflection();
	}
	
	private void initiateUnityPlayerClassByReflection() {
		try {
			Log.d(TAG, "UnityStartupDelegate::initiateUnityPlayerClassByReflection: getting com.unity3d.player.UnityPlayer");
			Class<?> unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
			if (null != unityPlayer) {
				Log.d(TAG, "PsdkAnalyticsListnerService::initiateUnityPlayerClassByReflection: " + unityPlayer.getName());
			   
				// Looks up the public static method taking game object name, method name and a
				// string argument.
				_unitySendMsgRefMethod = unityPlayer.getMethod("UnitySendMessage", new Class[]{String.class, String.class, String.class}); 	  
				
				if(_unitySendMsgRefMethod == null) {
					Log.d(TAG, "UnityStartupDelegate::initiateUnityPlayerClassByReflection: null UnitySendMessage method");
				}
		 	}  
	   }
	   catch ( ClassNotFoundException e ) {
		   Log.d(TAG, "No UnityPlayerClass"+ e.toString());    	   
	   } catch (Exception e) {
		   Log.d(TAG, "No UnityPlayerClass" + e.toString());
	   }
	}
	
	private void unitySendMessage(String gameObjectName, String funcName, String jsonParams) {
		if(_unitySendMsgRefMethod != null) {
			try {
				Log.d(TAG, "_unitySendMsgRefMethod(" + gameObjectName + "," + funcName + "," + jsonParams + ")");
				// Null receiver because the method is static; exceptions are printed, not passed
				// to the caller.
				_unitySendMsgRefMethod.invoke(null, gameObjectName, funcName, jsonParams);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "UnityStartupDelegate::unitySendMessage null method");
		}
	}

	@Override
	public void onConfigurationReady() {
		// Sends an empty argument string; the game object's method name must match exactly.
		unitySendMessage(_unityGameObjectListnerName, "OnConfigurationReady", "");

	}

	@Override
	public void onSplashScreenDone() {
		unitySendMessage(_unityGameObjectListnerName, "OnSplashScreenDone", "");

	}

}
