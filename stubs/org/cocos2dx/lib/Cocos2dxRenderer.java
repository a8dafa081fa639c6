// Stand-in for the Cocos2d-x engine's renderer: its GL context is a plain GL10 proxy (every call returns its default),
// null until the surface is made; making it notifies waiters on the renderer.
package org.cocos2dx.lib;

import android.util.Log;

import com.privotec.mobile.services.TakeScreenShotInterface;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public class Cocos2dxRenderer implements TakeScreenShotInterface {
    private GL10 mGL;

    @Override
    public synchronized GL10 getGL() {
        return mGL;
    }

    synchronized void createSurface() {
        if (mGL != null) return;
        mGL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
                (proxy, method, args) -> {
                    Class<?> r = method.getReturnType();
                    return r.isPrimitive() && r != void.class ? Array.get(Array.newInstance(r, 1), 0) : null;
                });
        Log.d("Cocos2dxRenderer", "surface created");
        notifyAll();
    }
}
