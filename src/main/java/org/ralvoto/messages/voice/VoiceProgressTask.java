/*
 * Timer task that reports the player's current position, in milliseconds, to the callback on each
 * run, and skips the report when the callback or the player is null, as after release.
 */
package org.ralvoto.messages.voice;

import java.util.TimerTask;

/**
 * 正在播放的进度Task
 * 
 * 该类 继承自 TimerTask
 * 
 */


final class VoiceProgressTask extends TimerTask {
	
	final VoicePlayer voicePlayer;

	VoiceProgressTask(VoicePlayer namelyPlayer) {

		this.voicePlayer = namelyPlayer;
	}

	public final void run() {

		if(voicePlayer.callback!=null && voicePlayer.player!=null) {

			voicePlayer.callback.voiceProgressUpdate(voicePlayer.player.getCurrentPosition());
		}
	}	

}
