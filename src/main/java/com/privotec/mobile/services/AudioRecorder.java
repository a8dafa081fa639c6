/*
 * Records microphone audio with a single MediaRecorder into a 3GP file encoded as AMR-NB under the
 * app's external files directory. A started flag and synchronized methods keep start, stop and
 * isRecording consistent. Before recording, start checks the record permission; on denial it shows
 * a message on the UI thread and records nothing. Reaching the maximum duration calls native
 * notifyStopRecord, but the recorder keeps its state until stop is called.
 */
package com.privotec.mobile.services;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.media.MediaRecorder;
import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;
import com.privotec.mobile.services.di.DI;

import java.io.File;
import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxActivity;

@Singleton
public class AudioRecorder {
	
	@Inject
	ApplicationService applicationService;
	
	private Activity 					mMainActivity;
	
	private boolean started = false;
	/**
	 * One instance is reused for every session, and reset returns it to its initial state after
	 * each one.
	 */
	final MediaRecorder recorder = new MediaRecorder();
	
	@Inject
    private UtilsService 				mUtilsService;
	public void setMainActivity(Activity mainActivity) {
		mMainActivity = mainActivity;

	}
	
	/**
	 * Any dot anywhere in the path counts as an extension. Example: "take1" becomes "take1.3gp",
	 * while "take1.wav" stays as it is. The result is resolved under the external files directory.
	 */
	private String sanitizePath(String path) {
		if (!path.contains(".")) {
			path += ".3gp";
		}
		final File file = new File(applicationService.getExternalFilesDir(),path);
		return file.getAbsolutePath();
	}
	
	/**
	 * Re-runs member injection with a new injector, which replaces applicationService and
	 * mUtilsService. A failure is only logged, and the existing mUtilsService is used. A denial
	 * needs mMainActivity to be set.
	 */
	public Boolean hasRecordPermission() {
		try {
			final Context context = applicationService.getContext();
			final Injector injector = DI.createInjector(context);
			injector.injectMembers(this);
		} catch (Exception e) {
			if (Cocos2dxActivity.LOG_ENABLE) {
				System.out.println("CameraService - Injector failed.");
			}
		}
		final Boolean permitted = mUtilsService.hasPermission(Manifest.permission.RECORD_AUDIO);
		if (permitted == false) {
			Log.e("CameraService", "hasRecordPermission - no record permission");
			mMainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mUtilsService.showMissingPermissions("missing permission: " + Manifest.permission.RECORD_AUDIO);
				}
			});
		}
		return permitted;
	}

	/**
	 * Does nothing when already recording or when permission is denied. maxDuration is in seconds,
	 * so 30 becomes 30000 ms, and MediaRecorder treats zero or less as no limit.
	 */
	public synchronized void start(String outputPath, int maxDuration) throws IOException {
		if (!started) {

			Boolean permitted = hasRecordPermission();
			if (permitted == true) {
				outputPath = sanitizePath(outputPath);
				final File outputFile = new File(outputPath);
				final File outputDir = outputFile.getParentFile();
				if (!outputDir.exists()) {
					if (!outputDir.mkdirs()) {
						throw new IOException("Path to file could not be created.");
					}
				}
		
				// MediaRecorder requires this order: source, then format, then encoder and file. A
				// different order throws IllegalStateException.
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		        recorder.setOutputFile(outputPath);
		        recorder.setMaxDuration(maxDuration * 1000);
		        // Only the max-duration event is handled, and it only notifies native code. The
		        // recorder and the started flag are left unchanged.
		        recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
					@Override
					public void onInfo(MediaRecorder mr, int what, int extra) {
						if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
							notifyStopRecord();
						}
					}
				});
				// A failed prepare or start leaves the recorder configured; reset it so the next start can set it up.
				try {
					recorder.prepare();
					recorder.start();
				} catch (IOException | RuntimeException e) {
					recorder.reset();
					throw e;
				}
	        
				// This is set only after a successful start, so an exception leaves started false.
				started = true;
			}
		}
	}
	
	public synchronized void stop() {
		if (started) {
			// Reset after stop brings the recorder back to its first state for the next start. Stop throws
			// when nothing was captured yet (called right after start); the recorder is reset all the same.
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				Log.e("AudioRecorder", "stop - nothing recorded: " + e.getMessage());
			}
			recorder.reset();
			started = false;
		}
	}

	public synchronized boolean isRecording() {
		return started;
	}

	public native void notifyStopRecord();
	
}
