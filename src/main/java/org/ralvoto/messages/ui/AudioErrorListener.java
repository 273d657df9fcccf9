/*
 * Forwards MediaPlayer playback errors to the owning AudioAttachmentView, which reacts through
 * handlePlaybackError.
 */
package org.ralvoto.messages.ui;

import android.media.MediaPlayer;

final class AudioErrorListener implements MediaPlayer.OnErrorListener {
    final AudioAttachmentView view;

    AudioErrorListener(final AudioAttachmentView view) {
        this.view = view;
    }

    @Override
    public final boolean onError(final MediaPlayer mediaPlayer, final int what, final int extra) {
        this.view.handlePlaybackError();
        // Returning true marks the error as handled, so MediaPlayer does not also call its
        // completion listener.
        return true;
    }
}
