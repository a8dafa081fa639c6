/*
 * Checks whether the music stream's volume is zero and shows a mute alert through the main
 * activity. The activity is held in a static field, so setMainActivity on any instance sets it for
 * all of them. displayMuteAlert throws a NullPointerException until that has happened.
 */
package com.privotec.mobile.services;

import android.content.Context;
import android.media.AudioManager;

import com.google.inject.Inject;
import com.privotec.mpandroid.MainActivity;

public class AudioManagerService {
	
	@Inject
	private ApplicationService applicationService;
	
	private static MainActivity mainActivity;
	
	public void setMainActivity(MainActivity activity) {
		mainActivity = activity;
	}
	
	/**
	 * Returns false when the context or AudioManager is missing, so "not muted" is also the result
	 * on those errors.
	 */
	public boolean initMuteTest() {
		boolean deviceIsMuted = false;
		Context context = applicationService.getContext();
		if (context != null) {
			AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			if (audio !=null ) {
				int audioVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
				// Only an exact zero counts as muted, and only the music stream is checked.
				if (audioVolume == 0 ) {
					deviceIsMuted = true;
				}
			}
			else {
				System.out.println("ERROR AudioManagerService.initMuteTest: failed to get AudioManager");
			}
		}
		else {
			System.out.println("ERROR AudioManagerService.initMuteTest: failed to get context");
		}
		return deviceIsMuted;
	}

	public void displayMuteAlert(String title, String message, String okButton, String helpButton, String dontShowAgainButton) {
		mainActivity.displayMuteAlert(title, message, okButton, helpButton, dontShowAgainButton);
	}
}
