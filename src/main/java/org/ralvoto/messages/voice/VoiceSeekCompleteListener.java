/*
 * Starts playback when a seek finishes and replaces the progress task with a new one on the
 * player's timer.
 */
package org.ralvoto.messages.voice;

import android.media.MediaPlayer;

final class VoiceSeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {

	final VoicePlayer voicePlayer;

	VoiceSeekCompleteListener(VoicePlayer namelyPlayer) {

		this.voicePlayer = namelyPlayer;
	}

	public final void onSeekComplete(MediaPlayer mediaPlayer) {

		mediaPlayer.start();		

		//取消正在运行的进度计时任务
		if(voicePlayer.progressTask!=null) {

			voicePlayer.progressTask.cancel();
		}

		//new一个新的任务对象；
		//已取消的TimerTask不能再次调度
		voicePlayer.progressTask = new VoiceProgressTask(voicePlayer);
		// Runs with no delay and then every 10 ms, which is about 100 progress updates per second.
		voicePlayer.timer.schedule(voicePlayer.progressTask, 0, 10);
	}
}
