/*
 * Pull-to-refresh action for PublicChatFragment: it turns on sleep mode, moves the query window 20
 * rows earlier and reloads, so index 35 becomes 15.
 */
package org.ralvoto.messages.acc.chat;

import org.ralvoto.messages.ui.ActionListener;

final class PullRefreshListener implements ActionListener {
    final PublicChatFragment fragment;

    PullRefreshListener(final PublicChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAction() {
        fragment.sleepMode = true;
        fragment.queryLimit -= 20;
        fragment.reloadMessages();
    }
}
