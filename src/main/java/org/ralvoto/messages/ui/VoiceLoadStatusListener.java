package org.ralvoto.messages.ui;

import org.ralvoto.messages.contact.StatusListener;

/**
 * Status callback that refreshes the status indicator and, for attachment type 0, the status
 * view's visibility.
 */
final class VoiceLoadStatusListener implements StatusListener {
    final MessageListItem item;
    final MessageItem message;

    VoiceLoadStatusListener(final MessageListItem item, final MessageItem message) {
        this.item = item;
        this.message = message;
    }

    @Override
    public final void onStatusChanged(final int status, final int progress) {
        // Only status 7 passes true to updateStatusIndicator, and every other status passes false.
        if (status == 7) {
            this.item.updateStatusIndicator(this.message, true);
        }
        else {
            this.item.updateStatusIndicator(this.message, false);
        }
        // Visibility values 8 and 0 are View.GONE and View.VISIBLE, so private messages hide the
        // status view here.
        if (this.item.messageItem.isPrivate) {
            this.item.voiceLoadProgress.setVisibility(8);
        }
        else {
            this.item.voiceLoadProgress.setVisibility(0);
        }
        if (this.item.attachment.getUserStatus() == 0) {
            // Statuses 1, 2 and 6 keep the visibility set just above, and every other status hides
            // the status view.
            switch (status) {
                case 1:
                case 2:
                case 6: {
                    break;
                }
                case 3: {
                    // Status 3 also resets the voice display, using the black style for private
                    // messages and the white style otherwise.
                    if (this.item.messageItem.isPrivate) {
                        this.item.resetVoiceBlack();
                    }
                    else {
                        this.item.resetVoiceWhite();
                    }
                    this.item.voiceLoadProgress.setVisibility(8);
                    break;
                }
                case 4: {
                    this.item.voiceLoadProgress.setVisibility(8);
                    break;
                }
                case 5: {
                    this.item.voiceLoadProgress.setVisibility(8);
                    break;
                }
                default: {
                    this.item.voiceLoadProgress.setVisibility(8);
                    break;
                }
            }
        }
    }
}
