/*
 * Forwards rewarded-ad callbacks to a Unity game object by calling UnityPlayer.UnitySendMessage
 * through reflection, so there is no compile-time dependency on the Unity player classes. The
 * constructor looks the method up and stores it in a static field that all instances share. Each
 * callback sends its own name as the Unity method name, with an empty message, to one fixed
 * listener object name. When the lookup failed, a send only writes a debug log line.
 */
package com.privotec.publishingsdk.rewardedads.unity;

import android.util.Log;

import com.privotec.publishingsdk.services.RewardedAdsDelegate;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UnityRewardedAdsDelegate implements RewardedAdsDelegate {

    private static final String TAG = "UnityRewardedAdsDelegate";
/////////////////////////////////////////////////////////////////////////
// static members.
/////////////////////////////////////////////////////////////////////////
    private static Method _unitySendMsgRefMethod = null;

/////////////////////////////////////////////////////////////////////////
// members.
/////////////////////////////////////////////////////////////////////////
    private String _unityGameObjectListnerName = "PsdkRewardedAdsListnerService";

  ///////// ctor ////////////
/////////////////////////////////////////////////////////////////////////
    public UnityRewardedAdsDelegate()
    {
        // Every construction repeats the lookup and overwrites the shared static method reference.
        initiateUnityPlayerClassByReflection();

    }

    private void initiateUnityPlayerClassByReflection() {

        try {
            Log.d(TAG,"initiateUnityPlayerClassByReflection: getting com.unity3d.player.UnityPlayer");
            // When the Unity player is absent, this throws ClassNotFoundException, which is caught
            // below and leaves the static method null.
            Class<?> unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");

            if (unityPlayerClass != null)
            {
                Log.d(TAG,"initiateUnityPlayerClassByReflection: " + unityPlayerClass.getName());
                // Asks for a public UnitySendMessage(String, String, String). It is later invoked
                // with a null receiver, so it must be static. A missing method throws and falls
                // into the generic catch.
                _unitySendMsgRefMethod = unityPlayerClass.getMethod("UnitySendMessage",new Class[] {String.class,String.class,String.class});
                if (_unitySendMsgRefMethod == null)
                {
                    Log.d(TAG, "initiateUnityPlayerClassByReflection: null UnitySendMessage method");
                }
            }

        } catch (ClassNotFoundException e) {
            Log.d(TAG,"No UnityPlayerClass" + e.toString());
        }
        catch (Exception e) {
            Log.d(TAG,"No UnityPlayerClass" + e.toString());
        }

    }

    /**
     * Reflection failures are printed and swallowed, so a callback never passes them to its
     * caller.
     */
    private void unitySendMessage(String gameObject,String method,String message) {
        if (_unitySendMsgRefMethod != null)
        {
            try {
                Log.d(TAG,"_unitySendMsgRefMethod(" + gameObject + "," + method + "," + message + ")");
                // A null target is valid for a static method; exceptions thrown inside Unity
                // arrive wrapped as InvocationTargetException.
                _unitySendMsgRefMethod.invoke(null,gameObject,method,message);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

        }
        else
        {
            Log.d(TAG,"UnityAnalyticsDelegate::unitySendMessage null method");
        }

    }


    /**
     * The Unity listener object receives a method name equal to the interface method name, here
     * "adIsReady", with an empty string payload.
     */
    @Override
    public void adIsReady() {
        unitySendMessage(_unityGameObjectListnerName,"adIsReady","");
    }

    @Override
    public void adIsNotReady() {
        unitySendMessage(_unityGameObjectListnerName,"adIsNotReady","");
    }

    @Override
    public void adWillShow() {
        unitySendMessage(_unityGameObjectListnerName,"adWillShow","");
    }

    @Override
    public void adDidClose() {
        unitySendMessage(_unityGameObjectListnerName,"adDidClose","");
    }

    @Override
    public void adShouldReward() {
        unitySendMessage(_unityGameObjectListnerName,"adShouldReward","");
    }

    @Override
    public void adShouldNotReward() {
        unitySendMessage(_unityGameObjectListnerName,"adShouldNotReward","");
    }
}
