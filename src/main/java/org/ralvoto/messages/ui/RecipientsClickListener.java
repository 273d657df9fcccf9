package org.ralvoto.messages.ui;

import android.content.DialogInterface;

/**
 * "Try to send" of the invalid recipients warning: sends to the valid recipients.
 */
final class RecipientsClickListener implements DialogInterface.OnClickListener {
    final ComposeMessageActivity activity;

    RecipientsClickListener(final ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.sendMessage();
    }
}
