package com.privotec.publishingsdk.monetization.appshelf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.privotec.publishingsdk.core.AppLauncher;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.utils.LocationInternalDelegate;
import com.privotec.publishingsdk.services.AppshelfDelegate;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class WebViewService {
	private static final String	TAG = WebViewService.class.getSimpleName();
	private WebView				mWebView;
	private Activity			mActivity;
	private String				mStore;
	private ViewGroup			mMainLayer;
	
	private LocationInternalDelegate 	mDelegate;
	private String 						mAppshelfDir;
	private boolean						mClosedByBackButton;	
	private AppshelfDelegate			mAppshelfdelegate;
		
	public WebViewService(LocationInternalDelegate delegate,
			AppshelfDelegate appshelfdelegate)
	{
		mDelegate = delegate;
		mClosedByBackButton = false;
		mAppshelfdelegate = appshelfdelegate;
	}
	
	
	public void openWebViewWithUrl(String url, Activity activity, String store) {
		mStore = store;
		mActivity = activity;
		mAppshelfDir = url.substring("file://".length(), url.lastIndexOf("/"));
		startAppShelf(url, activity);
		// The true flag starts a timed event; the link close and the back-key close both end it
		// with endLogEvent under the same name.
		ServiceManager.instance().getAnalytics().logEvent("Application Shelf Usage / Duration", null, true);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void startAppShelf(String url, Activity activity)
	{
        mWebView = new WebView(activity);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.getSettings().setAppCacheEnabled(false);
        
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
        	mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) 
        {
        	mWebView.getSettings().setAllowFileAccessFromFileURLs(true);
        	mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        
        // The WebView is added straight to the window's root decor view so it overlays the whole
        // activity; if that root is null nothing is shown and no listeners are set.
        mMainLayer = (ViewGroup)activity.getWindow().getDecorView().getRootView();
        
        if (mMainLayer != null)
        {
        	mMainLayer.addView(mWebView);
	        mWebView.setWebViewClient(new WebViewClient() {
	        	@Override
	            public boolean shouldOverrideUrlLoading(WebView view, String url)
	            {
	        		Uri uri = Uri.parse(url);
	        		boolean retVal = false;
	        		// Only the "privotec" scheme is handled here; returning true stops the WebView
	        		// from navigating. Other schemes return false and load normally. getScheme is
	        		// null for a url without a scheme, which would throw here.
	        		if (uri.getScheme().compareTo("privotec") == 0)
	        		{
	        			//get parameters
	        			Map<String, String> queryParams = new HashMap<String, String>();
	        			final String[] urlParts = url.split("\\?");
	        			
	    				if(urlParts.length>1)
	    				{
	    					final String query = urlParts[1];
	            	         
	    					for (final String param : query.split("&")) 
	    					{
	    						final String[] pair = param.split("=");
	    						try 
	    						{
	    							final String key = URLDecoder.decode(pair[0], "UTF-8");
		    	                        
	    							String value = "";
	    							if (pair.length > 1) 
	    							{
	    								value = URLDecoder.decode(pair[1], "UTF-8");
	    							}
	    							queryParams.put(key, value);
	    						} 
	    						catch (final UnsupportedEncodingException e) 
	    						{
	    							e.printStackTrace();
	    						}
	    					}
	    				}
	    				
	    				// These are prefix tests on the whole url, checked in this order, so the
	    				// first matching prefix wins.
	    				if (url.startsWith("privotec://appshelf"))
	            		{
	            			closeByHtml(queryParams);
	            		}
	    				else if (url.startsWith("privotec://playSound"))
	    				{
	    					String soundFile = queryParams.get("soundFile");
	    					if (soundFile != null && soundFile.length() != 0 && null != mAppshelfdelegate)
	    					{
	    						// The sound path is relative to the page directory, e.g.
	    						// "/data/shelf" + "/" + "click.mp3".
	    						mAppshelfdelegate.onPlaySound(mAppshelfDir + "/" + soundFile);
	    					}
	    				}
	    				else if (url.startsWith("privotec://startAnimationEnded"))
	    				{
	    					if (null != mAppshelfdelegate)
	    					{
	    						mAppshelfdelegate.onStartAnimationEnded();
	    					}
	    				}
	    				else
	    				{
	    					Log.d(TAG, "unknown url: " + url);
	    				}
	                	// Every privotec link is consumed, unknown ones included, so the WebView
	                	// never tries to navigate to one.
	                	retVal = true;
	        		}
	        		return retVal;
	            }
	        	
	        	@Override
	        	public void onPageFinished (WebView view, String url)
	        	{
	        		if(null != mDelegate)
	        		{
	        			// Runs for every finished page load while a delegate is still set;
	        			// closeWebViewOnUiThread clears the delegate, so loads after a close
	        			// report nothing.
	        			mDelegate.onShown(null, null);
	        		}
	        		
	        		super.onPageFinished(view, url);
	        	}
	        });
	        
	        mWebView.setOnKeyListener(new View.OnKeyListener()
	        {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event)
				{
					boolean retVal = false;
					// Only the back key is consumed and closes the shelf; every other key returns
					// false and passes on.
					if (KeyEvent.KEYCODE_BACK == event.getKeyCode())
					{		
						closeByBackPress();
						retVal = true;
					}
					else
					{
						retVal = false;
					}
					
					return retVal;
				}
			});
	        
	         
	        DisplayMetrics displayMetrics = new DisplayMetrics();
	        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	        
	        StringBuilder	urlBuilder = new StringBuilder(url);
	        // Sizes go to the page in density-independent units: 1080 x 1920 pixels at density 3.0
	        // gives "?width=360&height=640&psdk_version=1.4" appended to the url.
	        int width = (int) (displayMetrics.widthPixels / displayMetrics.density);
	        int height = (int) (displayMetrics.heightPixels / displayMetrics.density);
	        urlBuilder.append("?width=").append(width)
	        		.append("&height=").append(height)
	        		.append("&").append("psdk_version").append("=").append("1.4");
	        
	        mWebView.loadUrl(urlBuilder.toString());
	        // Focus lets the WebView's key listener receive the back key.
	        mWebView.requestFocus();
		}
	}
	
	private void closeByHtml(Map<String, String> queryParams)
	{
		// The shelf is removed before the parameters are read; a "close" parameter with any value
		// means no app was chosen, so only the close is logged.
		closeWebView();
		String appId = queryParams.get("id");
		String appLink = queryParams.get("link");
		String appIndex = queryParams.get("appNumber");
		String appName = queryParams.get("appName");
		String scrollValue = queryParams.get("scroll");
		String close = queryParams.get("close");
		String appshelfSkinType = queryParams.get("skinType");
		
		if(null != close)
		{
			ServiceManager.instance().getAnalytics().endLogEvent("Application Shelf Usage / Duration", null);
			logAppShelfClose(scrollValue, appshelfSkinType);
			return;
		}

		String	totalAppsCount = queryParams.get("totalAppsCount");
		String	promoBoxType = queryParams.get("promoBoxType");
		
		Log.d(TAG, "onReceive appShelf link id: " + appId + ", link: " + appLink + ", appName: " + appName + ", appNumber: " + appIndex + ", scroll: " + scrollValue );
		
		final AppLauncher launch = new AppLauncher();
		if (isKindleFire())
		{
			// On Kindle Fire the launch is delayed by 500 ms on a Timer thread and then posted to
			// the UI thread; the fields are copied into finals so the anonymous classes can
			// capture them.
			Timer timer = new Timer();
			final String store = mStore;
			final String id = appId;
			final String link = appLink;
			timer.schedule(new TimerTask() {
				
				@Override
				public void run() {WebViewService.this.mActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {

						launch.OpenAppImpl(store, id, link, WebViewService.this.mActivity);
					}
				});
				}
			}, 500);
		}
		else
		{
			launch.OpenAppImpl(mStore, appId, appLink, mActivity);
		}
		
		// Analytics are logged at once, without waiting for the delayed Kindle Fire launch.
		ServiceManager.instance().getAnalytics().endLogEvent("Application Shelf Usage / Duration", null);
		
		logAppOpen(appName, appIndex, totalAppsCount, promoBoxType, appshelfSkinType);
		logAppShelfClose(scrollValue, appshelfSkinType);
	}
	
	public static boolean isKindleFire()
	{
		// Matches only when the manufacturer is exactly "Amazon" and the model is "Kindle Fire" or
		// starts with "KF".
		return Build.MANUFACTURER.equals("Amazon") && (Build.MODEL.equals("Kindle Fire") || Build.MODEL.startsWith("KF"));
    }
	
	
	private void closeByBackPress()
	{
		// Set before closing; nothing in this class resets it to false after the constructor.
		mClosedByBackButton = true;
		ServiceManager.instance().getAnalytics().endLogEvent("Application Shelf Usage / Duration", null);
		
		logAppShelfClose("unknown", "unknown");
		
		closeWebView();
	}
	
	
	public boolean isClosedByBackButton()
	{
		return mClosedByBackButton;
	}
	
	public void closeWebView() {
		Looper mainLooper = Looper.getMainLooper();
		Looper myLooper = Looper.myLooper();
		// On the main looper the view is torn down directly; from any other thread it is posted to
		// the activity's UI thread, which needs mActivity set by openWebViewWithUrl first.
		if (myLooper == mainLooper) { // Main thread
			closeWebViewOnUiThread();
		}
		else
		{
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					closeWebViewOnUiThread();
				}
			});
		}
	}
	
	public void closeWebViewOnUiThread() {

		if (null != mWebView)
		{
		    // The view is blanked, its cache and history are cleared, its back-key listener is
		    // removed and it is detached; setting mWebView to null makes a second close skip this
		    // block.
		    mWebView.loadUrl("");
		    
		    mWebView.clearCache(true);
		    mWebView.clearHistory();
		    mWebView.loadUrl("about:blank");
			mWebView.setOnKeyListener(null);
			mWebView.setFocusable(false);
			mMainLayer.removeView(mWebView);
			mWebView = null;
				
			// Remove the WebView databases as well
			mActivity.deleteDatabase("webview.db");
			mActivity.deleteDatabase("webviewCache.db");	
		}
		
		// The delegate hears the close once with null location and caller, then is dropped, so
		// later closes and page loads send no callbacks.
		if (mDelegate != null) {
			mDelegate.onClosed(null, null);
			mDelegate = null;
		}
	}
	
	private void logAppOpen(String appName, String appIndex, String totalAppsCount, String promoboxType, String appshelfSkinType)
	{
		// The capacity is only an initial hint; all five keys are stored, null values included.
		Map<String, String>	params = new HashMap<String, String>(2);
		params.put("App Name", appName);
		params.put("App Number", appIndex);
		params.put("Total Apps Count", totalAppsCount);
		params.put("Promo Box Type", promoboxType);
		params.put("App Shelf Skin Type", appshelfSkinType);
		
		ServiceManager.instance().getAnalytics().logEvent("Application Shelf - Open App", params, false);
	}
	
	private void logAppShelfClose(String scroll, String appshelfSkinType)
	{
		Map<String, String>	params = new HashMap<String, String>(1);
		params.put("Scroll", scroll);
		params.put("App Shelf Skin Type", appshelfSkinType);
		
		// A back-key close passes "unknown" for both scroll and skin type, while a link close
		// passes the page's values, which may be null.
		ServiceManager.instance().getAnalytics().logEvent("AppShelf Closed", params, false);
	}
	
}
