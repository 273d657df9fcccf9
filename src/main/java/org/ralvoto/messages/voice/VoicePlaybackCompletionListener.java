/*
 * When playback finishes, restores the saved audio settings through VoicePlayer.restoreAudio,
 * which also notifies the update callback. It then cancels any running progress task so position
 * updates stop.
 */
package org.ralvoto.messages.voice;

import android.media.MediaPlayer;

/**
 * 录音播放完毕监听器
 */

final class VoicePlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

	final VoicePlayer voicePlayer;

	VoicePlaybackCompletionListener(VoicePlayer namelyPlayer) {
		this.voicePlayer = namelyPlayer;
	}

	public final void onCompletion(MediaPlayer mediaPlayer) {
		this.voicePlayer.restoreAudio();
		if (this.voicePlayer.progressTask != null) {
			this.voicePlayer.progressTask.cancel();
		}
	}
}
