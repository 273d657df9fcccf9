/*
 * Loads 20 more messages per action by raising loadItemCount and starting the list query again.
 */
package org.ralvoto.messages.ui;

final class LoadMoreAction implements ActionListener {
    final ComposeMessageActivity activity;

    LoadMoreAction(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    public final void onAction() {
        activity.loadItemCount += 20;
        activity.startMsgListQuery(true);
    }
}
