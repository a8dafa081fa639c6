/*
 * Forwards analytics calls to a Unity game object by calling the Unity player's static
 * UnitySendMessage through reflection, so this code has no compile-time dependency on Unity. The
 * constructor looks the method up into a static field. Each public call then sends a method name
 * and one string to the listener object named in _unityGameObjectListnerName. Event name, timed
 * flag and parameters are packed into a single JSON string because the bridge carries just one
 * string argument. When the lookup failed, every send is logged and dropped.
 */
package com.privotec.publishingsdk.core.unity;

import android.util.Log;

import com.privotec.publishingsdk.core.AnalyticsDelegate;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UnityAnalyticsDelegate implements AnalyticsDelegate{
	private static final String TAG = "UnityAnalyticsDelegate";
	/**
	 * Static, so it is shared by all instances; each constructor redoes the lookup, and a failed
	 * lookup leaves any earlier value in place because the assignment happens only after getMethod
	 * returns.
	 */
	private static Method _unitySendMsgRefMethod = null;
	/**
	 * Target object name, passed as the first argument on every send.
	 */
	private String _unityGameObjectListnerName = "PsdkAnalyticsListnerService";
	
	public UnityAnalyticsDelegate() {
		initiateUnityPlayerClassByReflection();
	}
	
	private void initiateUnityPlayerClassByReflection()
	{
		 try {
			 Log.d(TAG, "UnityAnalyticsDelegate::initiateUnityPlayerClassByReflection: getting com.unity3d.player.UnityPlayer");
             // Throws ClassNotFoundException when the Unity player class is absent; the handlers
             // below only log it.
             Class<?> clazz = Class.forName("com.unity3d.player.UnityPlayer");
             if (clazz != null) {
                 Log.d(TAG, "PsdkAnalyticsListnerService::initiateUnityPlayerClassByReflection: " + clazz.getName());
                 // The signature must be exactly three String parameters; a mismatch throws
                 // NoSuchMethodException, which the generic handler catches.
                 _unitySendMsgRefMethod = clazz.getMethod("UnitySendMessage", String.class,String.class,String.class);
                 if (_unitySendMsgRefMethod==null)
                 {
                	 Log.d(TAG, "UnityAnalyticsDelegate::initiateUnityPlayerClassByReflection: null UnitySendMessage method");
                 }
             }
         } catch (ClassNotFoundException e) {
        	 // Lookup failures are only logged, so the instance is still usable and later sends
        	 // become logged no-ops.
        	 Log.d(TAG,"No UnityPlayerClass" + e.toString());
         } catch (Exception ex)
         {
        	 Log.d(TAG,"No UnityPlayerClass" + ex.toString());
         }
	}
	
	private void unitySendMessage(String name, String method, String message) {
		if (_unitySendMsgRefMethod != null)
		{
			try {
				Log.d(TAG,"_unitySendMsgRefMethod(" + name + "," + method + "," + message + ")");
				// The receiver is null, which reflection accepts only because the target is a
				// static method; the arguments are game object, method name and message.
				_unitySendMsgRefMethod.invoke(null, name, method, message);
			} catch (IllegalAccessException e) {
				// These reflection errors are printed and swallowed, so a failed send does not
				// reach the caller.
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG,"UnityAnalyticsDelegate::unitySendMessage null method");
		}
	}

    /// <summary>
    /// Initialize custom analytics session, if needed
    /// </summary>
    /// <param name="sessionKey">session token to start analytics</param>
    public void init(String sessionKey){
    	Log.d(TAG,"UnityAnalyticsDelegate::init " + sessionKey);
    	unitySendMessage(_unityGameObjectListnerName,"Init",sessionKey);
    }

    /**
     * Close custom analytics session, if needed  
    */
    public void endSession(){
    	Log.d(TAG,"UnityAnalyticsDelegate::endSession ");
    	// Sends an empty string as the message, because this call has no payload.
    	unitySendMessage(_unityGameObjectListnerName,"EndSession","");
    }

    /**
     * Log custom event
     * @param log event to log
    */
    public void logEvent(String log, Map<String, String> params, boolean timed){
    	Log.d(TAG,"UnityAnalyticsDelegate::logEvent " + log);
    	// Example: logEvent("level_up", {lvl=3}, true) yields JSON with eventName "level_up",
    	// timed "true" and eventParams {"lvl":"3"}; key order is not fixed.
    	String message = mapToJsonString(log, params, timed);
    	unitySendMessage(_unityGameObjectListnerName,"LogEvent",message);
	}

    /**
     * End log custom event
     *
     * @param eventName event to log
    */
    public void endLogEvent(String eventName, Map<String, String> params){
    	Log.d(TAG,"UnityAnalyticsDelegate::endLogEvent " + eventName);
    	// End events always carry timed as false.
    	String message = mapToJsonString(eventName, params, false);
    	unitySendMessage(_unityGameObjectListnerName,"EndLogEvent",message);
    }
    
   ///
   ///convert the parameters to json string parameter
   ///to be able to send a single string from the native to c# code 
   ///  
   private String mapToJsonString(String eventName,Map<String, String> eventParameters,boolean timed) {
	    // Returned when building the JSON throws, so the receiver still gets a JSON object string.
	    String res = "{}";
	    try {
	    	Map<String,Object> eventMessage = new HashMap<String,Object>();
	    	eventMessage.put("eventName",eventName);
	    	// The flag is sent as the string "true" or "false", not as a JSON boolean.
	    	eventMessage.put("timed",timed?"true":"false");
	    	// With null parameters the eventParams key is left out entirely.
	    	if (eventParameters!=null){
	    		JSONObject jsonParamsObj = new JSONObject(eventParameters);
	    		eventMessage.put("eventParams", jsonParamsObj);
	    	}
	        JSONObject jsonObj = new JSONObject(eventMessage);
	        res = jsonObj.toString();
	    }catch (Exception e) {}
	    return res;
	    
	}
}
