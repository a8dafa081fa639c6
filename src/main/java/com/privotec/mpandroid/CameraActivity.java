package com.privotec.mpandroid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.privotec.mobile.services.ActionUtilsWrapperJni;
import com.privotec.mobile.services.CameraService;
import com.privotec.mobile.services.di.DI;

import java.io.File;

/**
 * Asks the system camera for a photo saved to camera.jpg in the external files folder; with a photo
 * it hands it to CameraService and tells the game.
 */
public class CameraActivity extends Activity {

	public static CameraService cameraService() {
		// Taken from the root injector, so DI.createInjector must have run before any camera
		// screen.
		return DI.getRootInjector().getInstance(CameraService.class);
	}

	/** Hands the picture to the game and closes the given screen. */
	public static void deliver(Activity activity, Bitmap bitmap) {
		// The bitmap is stored before the game is told, so the game finds it when notified.
		cameraService().setBitmapToTransfer(bitmap);
		new ActionUtilsWrapperJni().notifyCameraTookPicture();
		activity.finish();
	}

	private File photoFile() {
		return new File(getExternalFilesDir(null), "camera.jpg");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Asks only on first creation. After a recreation, the pending result still arrives
		// without a second request.
		if (savedInstanceState == null) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile()));
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// decodeFile gives null when the file is missing or does not decode, and that null is
			// delivered as is.
			deliver(this, BitmapFactory.decodeFile(photoFile().getPath()));
		} else {
			// A cancelled capture closes without telling the game.
			finish();
		}
	}
}
