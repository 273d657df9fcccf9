package org.ralvoto.messages.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

/**
 * Plays the sound attached to a message.
 */
public class AudioAttachmentView extends LinearLayout {
    private static final String TAG = "AudioAttachmentView";

    private MediaPlayer audioPlayer;

    public AudioAttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Plays the sound from its start; a sound already playing is stopped first. */
    public void startAudio(Uri audio) {
        stopAudio();
        this.audioPlayer = MediaPlayer.create(getContext(), audio);
        if (this.audioPlayer == null) {
            handlePlaybackError();
            return;
        }
        this.audioPlayer.setOnCompletionListener(new AudioCompletionListener(this));
        this.audioPlayer.setOnErrorListener(new AudioErrorListener(this));
        this.audioPlayer.start();
    }

    void stopAudio() {
        if (this.audioPlayer != null) {
            try {
                this.audioPlayer.stop();
            } catch (IllegalStateException e) {
                Log.w(TAG, "stopAudio: " + e.getMessage());
            }
            this.audioPlayer.release();
            this.audioPlayer = null;
        }
    }

    void handlePlaybackError() {
        Log.e(TAG, "Error occurred while playing audio.");
        stopAudio();
    }
}
