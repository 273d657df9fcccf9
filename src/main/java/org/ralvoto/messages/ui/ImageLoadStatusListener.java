package org.ralvoto.messages.ui;

import org.ralvoto.messages.contact.StatusListener;

/**
 * Status callback that only updates the indicator, passing true solely for status 7.
 */
final class ImageLoadStatusListener implements StatusListener {
    final MessageListItem item;
    final MessageItem message;

    ImageLoadStatusListener(final MessageListItem item, final MessageItem message) {
        this.item = item;
        this.message = message;
    }

    @Override
    public final void onStatusChanged(final int status, final int progress) {
        if (status == 7) {
            this.item.updateStatusIndicator(this.message, true);
        }
        else {
            this.item.updateStatusIndicator(this.message, false);
        }
    }
}
