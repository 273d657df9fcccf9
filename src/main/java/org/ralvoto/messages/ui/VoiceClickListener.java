package org.ralvoto.messages.ui;

import android.view.View;

import org.ralvoto.messages.voice.VoicePlayer;

/**
 * Click handler that plays the given voice attachment path through the item.
 */
final class VoiceClickListener implements View.OnClickListener {
    final MessageListItem item;
    final VoicePlayer attachment;
    final String path;

    VoiceClickListener(final MessageListItem item, final VoicePlayer attachment,
            final String path) {
        this.item = item;
        this.attachment = attachment;
        this.path = path;
    }

    @Override
    public final void onClick(View widget) {
        // The player and path are fixed at construction and are not re-read at click time.
        MessageListItem.playVoice(this.item, this.attachment, this.path);
    }
}
