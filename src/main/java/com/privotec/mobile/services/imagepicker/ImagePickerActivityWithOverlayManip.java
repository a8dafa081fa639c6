/*
 * Lets the user drag the overlay by translating it on every move event. On a press it keeps the
 * offset between the finger's raw screen position and the view's current translation. Returning
 * true keeps the gesture for this listener.
 */
package com.privotec.mobile.services.imagepicker;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

/** The image picker whose overlay can be dragged with a finger. */
public class ImagePickerActivityWithOverlayManip extends ImagePickerActivity implements View.OnTouchListener {

	private float mDownX;
	private float mDownY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mOverlay.setOnTouchListener(this);
	}

	public boolean onTouch(View v, MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// With translation 10 and a press at raw x 110, mDownX is 100. Moving to 150 then sets
			// the translation to 50, so the overlay keeps its grip point.
			mDownX = event.getRawX() - v.getTranslationX();
			mDownY = event.getRawY() - v.getTranslationY();
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			v.setTranslationX(event.getRawX() - mDownX);
			v.setTranslationY(event.getRawY() - mDownY);
		}
		return true;
	}
}
