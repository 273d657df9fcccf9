package org.ralvoto.messages.widget;

import android.media.MediaPlayer;

/*******************************************************************************
 * This listener is used to implement the error event for audio playing.
 * 
 ******************************************************************************/
final class RecordErrorListener implements MediaPlayer.OnErrorListener {

	final FmRecordEditText owner;
	
	RecordErrorListener(FmRecordEditText view) {
		owner = view;
	}

	/**
	 * Returning false lets the player go on to call its completion listener, as MediaPlayer does
	 * for unhandled errors.
	 */
	public boolean onError(MediaPlayer mp, int what, int extra) {
		owner.mediaPlayer.reset();
		owner.prepareErrorPlayer();

		return false;
	}

}
