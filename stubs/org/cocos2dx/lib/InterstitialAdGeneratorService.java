// Stand-in for the Cocos2d-x engine's interstitial-ad service: shows nothing, logs its resume.
package org.cocos2dx.lib;

import android.util.Log;

public class InterstitialAdGeneratorService {
    public void onResume() {
        Log.d("InterstitialAds", "onResume");
    }
}
