/*
 * Refreshes the compose screen from the current recipient list: the title, the message list views
 * and, when it exists, the recipients editor.
 */
package org.ralvoto.messages.ui;

import org.ralvoto.messages.voice.ContactList;

final class ConversationRefreshRunnable implements Runnable {
    final ComposeMessageActivity activity;

    ConversationRefreshRunnable(final ComposeMessageActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        // Recipients are read once, so the title and the editor show the same list.
        final ContactList recipients = activity.getRecipients();
        activity.updateTitle(recipients);
        activity.mMsgListAdapter.notifyDataSetChanged();
        if (activity.mRecipientsEditor != null) {
            activity.mRecipientsEditor.populate(recipients);
        }
    }
}
