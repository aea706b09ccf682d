/*
 * Wraps the system audio service so NumberPicker can play the standard key-click effect each time
 * its value steps.
 */
package com.lorrolor.widget.datepicker;

import android.content.Context;
import android.media.AudioManager;

/**
 * <p>NumberPicker 每滚动一格播放的点击音</p>
 */
public class Sound {
	private final AudioManager mAudioManager;

	public Sound(Context context) {
		this.mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public void playSoundEffect() {
		this.mAudioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
	}
}
