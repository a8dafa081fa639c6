// Stand-in for the Cocos2d-x engine's GL surface view: no real GL; its surface is made on the first resume.
package org.cocos2dx.lib;

import android.content.Context;
import android.view.SurfaceView;

public class Cocos2dxGLSurfaceView extends SurfaceView {
    private final Cocos2dxRenderer mRenderer = new Cocos2dxRenderer();

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    public Cocos2dxRenderer getRenderer() {
        return mRenderer;
    }

    /**
     * Makes the surface at once on the calling thread, unlike the engine's GLSurfaceView, whose
     * surface is made later on its own GL thread.
     */
    public void onResume() {
        mRenderer.createSurface();
    }
}
