/*
 * Receives the publishing SDK's startup callbacks, prepares MainActivity for each one, then relays
 * it to native code through PSDKServicesWrapperJni.
 */
package com.privotec.mobile.services;

import com.privotec.mpandroid.MainActivity;
import com.privotec.publishingsdk.core.StartupDelegate;

public class StartupDelegateImpl implements StartupDelegate 
{
	private MainActivity mMainActivity;
	
	public StartupDelegateImpl(MainActivity mainActivity)
	{
		mMainActivity = mainActivity;
	}

	@Override
	public void onConfigurationReady() 
	{
		mMainActivity.waitForSurfaceCreation();
		PSDKServicesWrapperJni psdkServicesWrapperJni = new PSDKServicesWrapperJni();
		psdkServicesWrapperJni.onConfigurationReady();
	}

    @Override
    public void onSplashScreenDone() {
        mMainActivity.getGoogleService().initGoogleService(mMainActivity);
        // Runs after initGoogleService because connect does nothing until that call has built the
        // client; it is a quiet attempt, so a failure shows no UI.
        mMainActivity.getGoogleService().connect();
        PSDKServicesWrapperJni psdkServicesWrapperJni = new PSDKServicesWrapperJni();
        psdkServicesWrapperJni.onSplashScreenDone();
    }
}
