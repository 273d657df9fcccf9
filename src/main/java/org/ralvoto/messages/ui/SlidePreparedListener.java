/*
 * Applies the slide view's pending requests once its MediaPlayer is prepared. It marks the player
 * prepared, then handles seek, start and stop in that order, clearing each flag it acts on.
 */
package org.ralvoto.messages.ui;

import android.media.MediaPlayer;

final class SlidePreparedListener implements MediaPlayer.OnPreparedListener {
	final SlideView slideView;
	SlidePreparedListener(SlideView slideView) {
		this.slideView = slideView;
	}

	@Override public final void onPrepared(MediaPlayer mp) {
		slideView.prepared = true;
		if (slideView.seekPosition > 0) {
			slideView.mediaPlayer.seekTo(slideView.seekPosition);
			slideView.seekPosition = 0;
		}
		if (slideView.startWhenPrepared) {
			slideView.mediaPlayer.start();
			slideView.startWhenPrepared = false;
			slideView.onPlaybackStarted();
		}
		// If start and stop were both requested, playback starts and is stopped at once. The
		// player is then released and set to null, so prepared is reset to false.
		if (slideView.stopWhenPrepared) {
			slideView.mediaPlayer.stop();
			slideView.mediaPlayer.release();
			slideView.mediaPlayer = null;
			slideView.stopWhenPrepared = false;
			slideView.prepared = false;
			slideView.onPlaybackStopped();
		}
	}
}
