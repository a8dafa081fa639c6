// Stand-in for the Cocos2d-x engine's Cocos2dxHelper: engine audio; logs what it would play.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxHelper {
    public static void playEffectWithPitch(String path, float pitch, float pan, float gain, int loop) {
        Log.d("Cocos2dxHelper", "play effect " + path + " pitch=" + pitch + " pan=" + pan + " gain=" + gain + " loop=" + loop);
    }
}
