package com.privotec.mobile.services;

import javax.microedition.khronos.opengles.GL10;

/**
 * The game's renderer: its GL context, null until the surface exists. The renderer notifies on
 * itself once the surface is created.
 */
public interface TakeScreenShotInterface {
	/**
	 * A caller that needs the context may wait on the renderer object until this is non-null.
	 */
	GL10 getGL();
}
