/*
 * Launches the camera, gallery and image-picker activities from a main activity that callers must
 * set through setMainActivity first, because every launch and isCameraSupported dereference it.
 * Each launch first runs hasCameraPermission and returns without starting anything when the CAMERA
 * permission is missing. pickImage keeps its overlay bitmap in this singleton rather than in the
 * intent, for retrieval through getTransferedBitmap. Options for each launched activity travel as
 * boolean and int intent extras.
 */
package com.privotec.mobile.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;
import com.privotec.mobile.services.di.DI;
import com.privotec.mobile.services.imagepicker.ImagePickerActivity;
import com.privotec.mobile.services.imagepicker.ImagePickerActivityWithOverlayManip;
import com.privotec.mpandroid.CameraActivity;
import com.privotec.mpandroid.GalleryActivity;

import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxActivity;

@Singleton
public class CameraService {

	public Bitmap getTransferedBitmap(){
		return mBitmapToTransfer;
	}
	public void setBitmapToTransfer(Bitmap bitmap){
		mBitmapToTransfer = bitmap;
	}

	/**
	 * Shared slot for the overlay handed from pickImage to the picker; it stays set until
	 * overwritten, and passing null clears it.
	 */
	private Bitmap mBitmapToTransfer;
	private Activity mMainActivity;

	public void setMainActivity(Activity activity){
		mMainActivity = activity;
	}

	public CameraService(){
	}
	/**
	 * Starts CameraActivity with no extras.
	 */
	public void takePicture() throws IOException {
		if (!hasCameraPermission()){
			return;
		}
		Intent intent = new Intent(mMainActivity, CameraActivity.class);
		mMainActivity.startActivity(intent);
	}

	/**
	 * This is gated on the CAMERA permission as well, and passes the requested target size and an
	 * owner flag as extras.
	 */
	public void pickFromGallery(int targetSizeX, int targetSizeY) throws IOException {
		if (!hasCameraPermission()){
			return;
		}
		Intent intent = new Intent(mMainActivity, GalleryActivity.class);
		intent.putExtra("com.privotec.mpandroid.galleryActivity.isOwner",true);
		intent.putExtra("com.privotec.mpandroid.galleryActivity.targetSizeX",targetSizeX);
		intent.putExtra("com.privotec.mpandroid.galleryActivity.targetSizeY",targetSizeY);
		mMainActivity.startActivity(intent);
	}

	public boolean isCameraSupported() {
		final PackageManager packageManager = mMainActivity.getPackageManager();
		// A device counts as supported if it has either a back or a front camera feature.
		if ((packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA))  || (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT))){
			return true;
		} else {
			return false;
		}
	}

	@Inject
	private ApplicationService applicationService;
	@Inject
	private UtilsService mUtilsService;

	/**
	 * Each call rebuilds an injector from the application context and re-injects this instance. An
	 * injection failure is only printed when logging is enabled, and the check then uses whatever
	 * mUtilsService already holds.
	 */
	public Boolean hasCameraPermission() {
		try {
			Context context = this.applicationService.getContext();
			Injector injector = DI.createInjector(context);
			injector.injectMembers(this);
		} catch (Exception e) {
			if (Cocos2dxActivity.LOG_ENABLE) {
				System.out.println("CameraService - Injector failed.");
			}
		}
		boolean hasCameraPermission = this.mUtilsService.hasPermission("android.permission.CAMERA");
		if (!hasCameraPermission) {
			Log.e("CameraService", "hasCameraPermission - no camera permission");
			// runOnUiThread lets this method be called from any thread while the notice is still
			// shown on the UI thread.
			mMainActivity.runOnUiThread(new Runnable() {
				public void run() {
					CameraService.this.mUtilsService.showMissingPermissions("missing permission: android.permission.CAMERA");
				}
			});
			return false;
		}
		return true;
	}

	public void pickImage(Bitmap overlayImage, boolean useManipulation, boolean overlayFlipX, boolean overlayFlipY, int maskOpacity, boolean useFrontCamera, boolean showGalleryButton, int resX, int resY) {
		if (!hasCameraPermission()){
			Log.e("CameraService", "no camera permission");
			return;
		}
		setBitmapToTransfer(overlayImage);
		// With useManipulation true, the picker that allows manipulating the overlay is started;
		// otherwise the plain picker is.
		Class activityClass = useManipulation ? ImagePickerActivityWithOverlayManip.class : ImagePickerActivity.class;
		Intent i = new Intent(mMainActivity,activityClass);

		i.putExtra("com.privotec.mobile.services.imagepicker.overlayFlipX", overlayFlipX);
		i.putExtra("com.privotec.mobile.services.imagepicker.overlayFlipY", overlayFlipY);
		i.putExtra("com.privotec.mobile.services.imagepicker.overlayOpacity", maskOpacity);

		i.putExtra("com.privotec.mobile.services.imagepicker.frontCamera", useFrontCamera);

		i.putExtra("com.privotec.mobile.services.imagepicker.showGalleryButton", showGalleryButton);
		
		i.putExtra("com.privotec.mobile.services.imagepicker.targetSizeX",resX);
		i.putExtra("com.privotec.mobile.services.imagepicker.targetSizeY",resY);

		mMainActivity.startActivity(i);
		// Called right after startActivity so the fade applies to this transition.
		mMainActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
