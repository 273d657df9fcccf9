/*
 * Opens the messaging app for the link a user picks in ContactDetailActivity's list dialog.
 */
package org.ralvoto.messages.activity;

import android.content.DialogInterface;

import org.ralvoto.messages.util.MessageUtils;

final class ContactLinkDialogListener implements DialogInterface.OnClickListener {
    final ContactDetailActivity activity;
    final String[] links;

    ContactLinkDialogListener(final ContactDetailActivity contactDetailActivity, final String[] items) {
        this.activity = contactDetailActivity;
        this.links = items;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // 要跳过第一条 选择
        if ((which != 0) && (which < (this.links.length - 2))) {
            // The last two entries are never opened either: with five links, only indexes 1 and 2
            // reach openSmsApp.
            MessageUtils.openSmsApp(this.activity, this.links[which].toString());
        }
    }
}
