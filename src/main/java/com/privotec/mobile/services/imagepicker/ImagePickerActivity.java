/*
 * Shows a live camera preview on a SurfaceView under an ImageView overlay. The overlay's flip and
 * opacity, the gallery button and the target size all come from intent extras. The camera is
 * opened in onResume and released in onPause, and surfaceCreated binds the preview again once the
 * surface exists. A taken JPEG is decoded, scaled to the target size and passed to
 * CameraActivity.deliver, which stores it, notifies the game and finishes. The gallery button
 * starts GalleryActivity, and on an OK result the bitmap that activity left in CameraService is
 * delivered the same way.
 */
package com.privotec.mobile.services.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.privotec.mpandroid.CameraActivity;
import com.privotec.mpandroid.GalleryActivity;
import com.privotec.mpandroid.R;

import java.io.IOException;

/**
 * Camera preview with CameraService's bitmap as an overlay. The taken picture, scaled to
 * targetSizeX x targetSizeY, goes to CameraService and the game is told.
 */
public class ImagePickerActivity extends Activity implements View.OnClickListener, SurfaceHolder.Callback, Camera.PictureCallback {

	/**
	 * Prefix of each extra key read in onCreate, e.g. EXTRA + "targetSizeX".
	 */
	private static final String EXTRA = "com.privotec.mobile.services.imagepicker.";

	/**
	 * Protected so the drag-enabled subclass can attach its touch listener after this onCreate has
	 * set it.
	 */
	protected ImageView mOverlay;
	private SurfaceHolder mHolder;
	private Camera mCamera;
	private boolean mFrontCamera;
	private int mTargetSizeX;
	private int mTargetSizeY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_picker);
		Intent intent = getIntent();
		mFrontCamera = intent.getBooleanExtra(EXTRA + "frontCamera", false);
		// Both sizes default to 0, and Bitmap.createScaledBitmap in onPictureTaken needs positive
		// sizes, so callers must pass both.
		mTargetSizeX = intent.getIntExtra(EXTRA + "targetSizeX", 0);
		mTargetSizeY = intent.getIntExtra(EXTRA + "targetSizeY", 0);
		mHolder = ((SurfaceView) findViewById(R.id.cameraPreview)).getHolder();
		mHolder.addCallback(this);
		mOverlay = (ImageView) findViewById(R.id.overlayImageView);
		mOverlay.setImageBitmap(CameraActivity.cameraService().getTransferedBitmap());
		// A scale of -1 mirrors the overlay about its centre without changing the size of its
		// layout.
		mOverlay.setScaleX(intent.getBooleanExtra(EXTRA + "overlayFlipX", false) ? -1 : 1);
		mOverlay.setScaleY(intent.getBooleanExtra(EXTRA + "overlayFlipY", false) ? -1 : 1);
		// maskOpacity is an alpha from 0 (transparent) to 255 (opaque), as Cocos2d-x's setOpacity takes it.
		mOverlay.setImageAlpha(intent.getIntExtra(EXTRA + "overlayOpacity", 255));
		View gallery = findViewById(R.id.btnGallery);
		gallery.setVisibility(intent.getBooleanExtra(EXTRA + "showGalleryButton", false) ? View.VISIBLE : View.GONE);
		gallery.setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnTake).setOnClickListener(this);
		findViewById(R.id.btnRotate).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		openCamera();
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	private void openCamera() {
		// The last camera whose facing matches mFrontCamera wins, and with no match the first
		// camera (0) is used. For example, with back camera 0, front camera 1 and mFrontCamera
		// true, id becomes 1.
		int id = 0;
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if ((info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) == mFrontCamera) {
				id = i;
			}
		}
		mCamera = Camera.open(id);
		startPreview();
	}

	private void closeCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	private void startPreview() {
		try {
			// A failed binding is only logged, and startPreview still runs.
			mCamera.setPreviewDisplay(mHolder);
		} catch (IOException e) {
			Log.e("ImagePickerActivity", "setPreviewDisplay", e);
		}
		mCamera.startPreview();
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnBack) {
			finish();
		} else if (id == R.id.btnTake) {
			// Only the jpeg callback is passed, and the preview stops after the capture until
			// onPictureTaken decides what follows.
			mCamera.takePicture(null, null, this);
		} else if (id == R.id.btnRotate) {
			// The current camera is released before the other side is opened.
			closeCamera();
			mFrontCamera = !mFrontCamera;
			openCamera();
		} else if (id == R.id.btnGallery) {
			Intent intent = new Intent(this, GalleryActivity.class);
			intent.putExtra("com.privotec.mpandroid.galleryActivity.targetSizeX", mTargetSizeX);
			intent.putExtra("com.privotec.mpandroid.galleryActivity.targetSizeY", mTargetSizeY);
			// onActivityResult does not check this request code, so any OK result delivers the
			// transferred bitmap.
			startActivityForResult(intent, 1);
		}
	}

	/** The jpeg callback of takePicture; data that does not decode is ignored and the preview goes on. */
	public void onPictureTaken(byte[] data, Camera camera) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		// Returning without delivering keeps this screen open with the preview running for another
		// try.
		if (bitmap == null) {
			camera.startPreview();
			return;
		}
		CameraActivity.deliver(this, Bitmap.createScaledBitmap(bitmap, mTargetSizeX, mTargetSizeY, true));
	}

	/** GalleryActivity left the picture in CameraService. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			CameraActivity.deliver(this, CameraActivity.cameraService().getTransferedBitmap());
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// When the camera opened before the surface was ready, this binds the preview to the new
		// surface. With no camera it waits for openCamera.
		if (mCamera != null) {
			startPreview();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
