/*
 * Callback base class: subclasses must handle sound playback, while the animation-end callback is
 * optional.
 */
package com.privotec.publishingsdk.services;

public abstract class AppshelfDelegate {
	public abstract void onPlaySound(String soundResName);
	// optional
	public void onStartAnimationEnded(){};
	
}
