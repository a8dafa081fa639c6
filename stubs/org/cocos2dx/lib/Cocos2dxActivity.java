// Stand-in for the Cocos2d-x engine's Cocos2dxActivity: the content layouts, a GL surface view whose renderer gets a
// plain GL10 when the activity first resumes, the engine's handler, state and back handling, and the ad hooks.
package org.cocos2dx.lib;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.privotec.mobile.services.ActionUtilsWrapperJni;
import com.privotec.mobile.services.AdGeneratorService;
import com.privotec.mobile.services.AdMobAdGeneratorService;
import com.privotec.mobile.services.ConfigurationService;
import com.privotec.mobile.services.di.DI;

/**
 * In this stub, onCreate only puts a surface view into a frame layout, loading no native engine
 * library unlike Cocos2d-x, and onResume only has the view make its surface; the handler only logs
 * each message it gets, and back presses go straight to the game through the JNI wrapper.
 */
public class Cocos2dxActivity extends FragmentActivity {
    private static final String TAG = "Cocos2dxActivity";

    public static boolean LOG_ENABLE = true;
    public static boolean mFailedToGetAd;
    public static Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handler message " + msg.what);
        }
    };
    private static int sState;

    protected FrameLayout mFramelayout;
    protected RelativeLayout mRelativeLayout;
    protected Cocos2dxGLSurfaceView mGLSurfaceView;
    protected AdGeneratorService mAdGeneratorService;
    protected InterstitialAdGeneratorService mInterstitialAdGeneratorService;

    public static void setState(int state) {
        sState = state;
        Log.d(TAG, "setState " + state);
    }

    public static int getState() {
        return sState;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFramelayout = new FrameLayout(this);
        mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
        mFramelayout.addView(mGLSurfaceView);
        setContentView(mFramelayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGLSurfaceView.onResume();
    }

    @Override
    public void onBackPressed() {
        onBackPressedOldBehavior();
    }

    public void onBackPressedOldBehavior() {
        Log.d(TAG, "back pressed: telling the game");
        new ActionUtilsWrapperJni().backButtonPressed();
    }

    protected boolean isAppInBackGround() {
        return !hasWindowFocus();
    }

    protected void initAdGeneratorService() {
        ConfigurationService configService = DI.getRootInjector().getInstance(ConfigurationService.class);
        mAdGeneratorService = new AdMobAdGeneratorService(configService, this, configService.get("bannerAdUnitId"));
    }

    protected void initAds() {
        mAdGeneratorService.requestBannerAds(mRelativeLayout);
    }

    /** Shows the banner again after the activity was recreated: requests it into mRelativeLayout. */
    protected void handleAds() {
        if (mAdGeneratorService != null) mAdGeneratorService.requestBannerAds(mRelativeLayout);
    }

    protected void initInterstitialAdGeneratorService() {
        mInterstitialAdGeneratorService = new InterstitialAdGeneratorService();
    }
}
