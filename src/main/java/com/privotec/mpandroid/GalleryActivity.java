package com.privotec.mpandroid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Asks for an image and decodes it scaled to fit targetSizeX x targetSizeY. As owner (started by
 * CameraService) it hands the picture to the game; otherwise (started for result by the image picker)
 * it leaves the picture in CameraService and returns RESULT_OK.
 */
public class GalleryActivity extends Activity {

	private static final String EXTRA = "com.privotec.mpandroid.galleryActivity.";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on a fresh start: after a recreate the picker is already open, and its result still
		// arrives at this instance.
		if (savedInstanceState == null) {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap bitmap = null;
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} catch (IOException e) {
				Log.e("GalleryActivity", "cannot read " + data.getData(), e);
			}
		}
		// No pick, a cancel or an unreadable stream all end here without setting a result, so the
		// caller sees RESULT_CANCELED.
		if (bitmap == null) {
			finish();
			return;
		}
		Intent intent = getIntent();
		// The smaller ratio keeps the aspect and fits both bounds: 2000x1000 into 500x500 gives
		// scale 0.25, so 500x250.
		float scale = Math.min((float) intent.getIntExtra(EXTRA + "targetSizeX", 0) / bitmap.getWidth(),
				(float) intent.getIntExtra(EXTRA + "targetSizeY", 0) / bitmap.getHeight());
		bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
				Math.round(bitmap.getHeight() * scale), true);
		if (intent.getBooleanExtra(EXTRA + "isOwner", false)) {
			CameraActivity.deliver(this, bitmap);
		} else {
			CameraActivity.cameraService().setBitmapToTransfer(bitmap);
			setResult(RESULT_OK);
			finish();
		}
	}
}
