package org.ralvoto.messages.ui;

import android.content.ContentValues;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import org.ralvoto.messages.voice.VoicePlayer;

import java.io.File;

/**
 * Runnable that clears the secret flag, waits for the given delay, optionally deletes the voice
 * file, then sends message 6.
 */
final class DelayedUpdateRunnable implements Runnable {
    final MessageListItem item;
    final int delay;

    DelayedUpdateRunnable(final MessageListItem item, final int delay) {
        this.item = item;
        this.delay = delay;
    }

    @Override
    public final void run() {
        try {
            final ContentValues values = new ContentValues();
            // A secret_type of 0 is written before the wait, and a failed update is swallowed so
            // the timer still runs.
            values.put("secret_type", 0);
            try {
                this.item.getContext().getContentResolver().update(this.item.getMessageItem().uri, values, null, null);
            } catch (Exception e) {
                // ignored
            }
            final Message update = new Message();
            final Bundle bundle = new Bundle();
            bundle.putString("url", this.item.messageItem.uri.toString());
            bundle.putBoolean("local", this.item.messageItem.hasAttachment);
            update.what = 6;
            update.setData(bundle);
            // The sleep blocks the calling thread, so this must run off the UI thread.
            Thread.sleep(this.delay);
            // Only delays above 5000 ms stop voice playback and delete the local voice file when
            // its path is non-empty and the file exists.
            if (this.delay > 5000) {
                VoicePlayer.getInstance(this.item.getContext()).stopPlayback();
                if (this.item.attachment != null) {
                    final String voicePath = this.item.attachment.getFilePath();
                    if (!TextUtils.isEmpty(voicePath)) {
                        final File file = new File(voicePath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            }
            // If the sleep is interrupted, message 6 is never sent.
            this.item.handler.sendMessage(update);
        }
        catch (InterruptedException e2) {
            e2.printStackTrace();
        }
    }
}
