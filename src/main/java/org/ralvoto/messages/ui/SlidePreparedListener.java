package org.ralvoto.messages.ui;

import android.media.MediaPlayer;

/**
 * Runs once media is prepared: it seeks, then starts, then stops if those were requested, in that
 * order.
 */
final class SlidePreparedListener implements MediaPlayer.OnPreparedListener {
	final SlideView slideView;
	SlidePreparedListener(SlideView slideView) {
		this.slideView = slideView;
	}

	@Override public final void onPrepared(MediaPlayer mp) {
		SlideView.access$3700(slideView);
		if (slideView.seekPosition > 0) {
			slideView.mediaPlayer.seekTo(slideView.seekPosition);
			SlideView.access$4000(slideView);
		}
		if (slideView.startWhenPrepared) {
			slideView.mediaPlayer.start();
			SlideView.access$4200(slideView);
			slideView.onPlaybackStarted();
		}
		// Stop is checked after start, so a pending stop ends playback started just above and
		// releases the player.
		if (slideView.stopWhenPrepared) {
			slideView.mediaPlayer.stop();
			slideView.mediaPlayer.release();
			SlideView.access$4500(slideView);
			SlideView.access$4600(slideView);
			slideView.onPlaybackStopped();
		}
	}
}
