/*
 * Builds one banner AdView at construction, choosing the largest of three standard sizes whose
 * width fits in 70% of the screen's longer side in dp. requestBannerAds then enables it, starts a
 * load and attaches it to the given RelativeLayout at the top or bottom, with an optional black
 * button behind it. The AdView's enabled flag marks an active request: only a disabled view is
 * loaded again, and removeBannerAds disables it. Load results reach the rest of the app through
 * static flags on AdGeneratorService and Cocos2dxActivity and messages posted to
 * Cocos2dxActivity.mHandler.
 */
package com.privotec.mobile.services;

import android.app.Activity;
import android.graphics.Color;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.privotec.mobile.services.di.DI;

import java.util.Iterator;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AdMobAdGeneratorService extends AdGeneratorService {

	/**
	 * Created once in initAds; its enabled state, not its attachment, decides whether
	 * requestBannerAds does any work.
	 */
	private AdView mAdView;
	/**
	 * Created only on the first request with scaleScene set to "yes" and reused after that; it is
	 * detached on load failure and in removeBannerAds.
	 */
	private Button mBackgroundButton = null;
	private Activity mActivity;
	/**
	 * Chosen once in initAds and reused by every request to size the layout params in pixels.
	 */
	private AdSize mAdSize;
	
	public AdMobAdGeneratorService(ConfigurationService configurationService, Activity ac, String adKey) {
		mActivity = ac;
		mConfigurationService = configurationService;
		initAds(ac, adKey);
	}
	
	private void initAds(Activity ac, String adKey) {
		// fraction of the screen the ad width may take
		final float AD_OUT_OF_SCREEN_FACTOR = 0.7f;

		// Get screen size in one dimension (get the longest one)
		DisplayMetrics dm = new DisplayMetrics();
		// Using the longer side makes the size choice the same in portrait and landscape.
		ac.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenDimension;
		if(dm.widthPixels > dm.heightPixels) {
			screenDimension = dm.widthPixels;
		} else {
			screenDimension = dm.heightPixels;
		}
		
		mAdView = new AdView(ac);
		mAdView.setAdUnitId(adKey);
		// Pixels divided by density give dp. Example: a 1920 px side at density 2.0 gives 960 dp,
		// and 960 × 0.7 = 672, so 728 fails, 468 passes and FULL_BANNER is chosen. With 1280 px at
		// 2.0, the limit is 448, so BANNER is used.
		if (AdSize.LEADERBOARD.getWidth() < (float)screenDimension / dm.density * AD_OUT_OF_SCREEN_FACTOR) {	
			// LEADERBOARD - width=728, height=90
			mAdSize = AdSize.LEADERBOARD;
		} else if (AdSize.FULL_BANNER.getWidth() < (float)screenDimension / dm.density * AD_OUT_OF_SCREEN_FACTOR) {
			// FULL_BANNER - width=468, height=60
			mAdSize = AdSize.FULL_BANNER;
		} else {
			//BANNER - width=320, height=50
			mAdSize = AdSize.BANNER;	
		}
		
		mAdView.setAdSize(mAdSize);
		// Starting disabled lets the first requestBannerAds pass its isEnabled check and load.
		mAdView.setEnabled(false);
		mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				// Both callbacks set this first, so it means that a response of either kind has
				// arrived.
				AdGeneratorService.mGotResponce = true;
				if (Cocos2dxActivity.LOG_ENABLE) {
					System.out.println("ADS(AdMobAdGeneratorService::onAdFailedToLoad: " + errorCode + ")");
				}
				// The failure flag is set before the message with what = 13 is posted, so the
				// handler sees it when it runs. The success path posts the same message after
				// clearing the flag.
				Cocos2dxActivity.mFailedToGetAd = true;
				Message message = new Message();
				message.what = 13;
				Cocos2dxActivity.mHandler.sendMessage(message);
				// The getParent check turns this into a no-op when the button was never added.
				if(mBackgroundButton != null && mBackgroundButton.getParent() != null)
					((ViewGroup)mBackgroundButton.getParent()).removeView(mBackgroundButton);
			}
			@Override
			public void onAdLoaded() {
				AdGeneratorService.mGotResponce = true;
				if (Cocos2dxActivity.LOG_ENABLE) {
					System.out.println("ADS(AdMobAdGeneratorService::onAdLoaded)");
				}
				// On success, a message with what = 18 is posted before the failure flag is
				// cleared and the what = 13 message follows.
				Message mes = new Message();mes.what = 18; 	Cocos2dxActivity.mHandler.sendMessage(mes);
				Cocos2dxActivity.mFailedToGetAd = false;
				Message message = new Message();
				message.what = 13;
				Cocos2dxActivity.mHandler.sendMessage(message);
			}
		});
	}
	
	@Override
	public void createButton(DisplayMetrics dm) {

	}
	
	@Override
	public void removeButton() {
				
	}	
	
	@Override
	public void removeBannerAds() {
		// Only disables the view. It stays in its container, and the next requestBannerAds
		// detaches it and adds it again.
		if (mAdView != null) { 
			if (mAdView.isEnabled()) {
				mAdView.setEnabled(false);
			}
		}
		if(mBackgroundButton != null && mBackgroundButton.getParent() != null) {
			((ViewGroup)mBackgroundButton.getParent()).removeView(mBackgroundButton);
		}
	}
			
	@Override
	public ViewGroup requestBannerAds(RelativeLayout mAdContainerLayout) {
		// When the view is already enabled, the method skips everything and returns the current
		// view without a new load.
		if (mAdView.isEnabled() == false) {
			mAdView.setEnabled(true);
			// The load starts before the view is attached. Results arrive later through the
			// listener set in initAds.
			final AdRequest adRequest = createAdRequest();
			mAdView.loadAd(adRequest);
			//calculate size of add in pixel units according to DP(density-independent pixel) resolution
			int heightPixels = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,mAdSize.getHeight(), mActivity.getResources().getDisplayMetrics());
			int widthPixels = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,mAdSize.getWidth(), mActivity.getResources().getDisplayMetrics());
			final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(widthPixels, heightPixels);
			// set size according to setup
			String showAdsAtTop = mConfigurationService.get("showAdsAtTop");
			// Only an exact, case-sensitive "yes" puts the ad at the top. A null or any other
			// value keeps it at the bottom.
			if (showAdsAtTop!= null && showAdsAtTop.equals("yes"))
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			else
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			// A parent left over from an earlier request must be removed first, because addView
			// throws for a child that already has a parent.
			ViewParent parent = mAdView.getParent(); 
			if (parent != null) {
				// This is a reference comparison. A parent other than this container makes the
				// method return null with the view still enabled and loading.
				if (mAdContainerLayout != mAdView.getParent()){
					if (Cocos2dxActivity.LOG_ENABLE) {
						System.out.println("mAdView got parent, but parent object is unknown");
					}
					return null;
				}
				mAdContainerLayout.removeView(mAdView);
			}
			String scaleScene = mConfigurationService.get("scaleScene");
			if (scaleScene != null && scaleScene.equals("yes")) {
				if(mBackgroundButton == null) {
					mBackgroundButton = new Button(mActivity);
					mBackgroundButton.setBackgroundColor(Color.BLACK);
				}
				DisplayMetrics dm = new DisplayMetrics(); 
				mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);		
				RelativeLayout.LayoutParams rlParams = getAdLayoutParams(dm, true, false);
				// The button is added before the ad, so the ad is drawn over it. A failure here
				// returns null before the ad is added.
				try {
					mAdContainerLayout.addView(mBackgroundButton,rlParams);	
				}
				catch(Exception e) {
					if (Cocos2dxActivity.LOG_ENABLE) {
						System.out.println("requestBannerAds - failed to add view! exception");
						e.printStackTrace();
					}
					return null;
				}
			}
			// Any exception from addView is caught. The method then returns null, and the view
			// stays enabled.
			try {
				mAdContainerLayout.addView(mAdView,lp);
			}
			catch(Exception e) {
				if (Cocos2dxActivity.LOG_ENABLE) {
					System.out.println("requestBannerAds - failed to add view! exception");
					e.printStackTrace();
				}
				return null;
			}
		}
		return mAdView;
	}//requestBannerAds
	
	private AdRequest createAdRequest() {

		//Register the test devices
		final AdRequest.Builder builder = new AdRequest.Builder();
		// Reads configuration from the root injector's ConfigurationService, not from the
		// mConfigurationService field used in requestBannerAds.
		final ConfigurationService configuration = DI.getRootInjector().getInstance(ConfigurationService.class);
		String 	deviceName = configuration.get("testDevice");
		if (deviceName != null) {
			// The testDevice value is parsed as a JSON array string, and each entry is registered
			// as a test device. When the key is absent, no test devices are added.
			Set<String> entries =  jsonArrayStringToSetArray(deviceName);
			Iterator<String> iter = entries.iterator();
			while (iter.hasNext()) {
				String entry = iter.next();
				builder.addTestDevice(entry);
			}
		}
		boolean tagForChildDirectedTreatment = true; // on unless configured as "no"
		String adsForChildDirectedTreatment = configuration.get("adsForChildDirectedTreatment");
		// An empty or missing value keeps the tag on, and the match with "no" ignores case.
		if ((adsForChildDirectedTreatment != null) && !adsForChildDirectedTreatment.isEmpty()) {
			if (adsForChildDirectedTreatment.equalsIgnoreCase("no")) {
				tagForChildDirectedTreatment = false;
			}
		}
		builder.tagForChildDirectedTreatment(tagForChildDirectedTreatment);
		
		//Create an ad request.
		return builder.build();
	}
}
