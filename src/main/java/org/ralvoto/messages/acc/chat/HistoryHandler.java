/*
 * Handles message 18 for the fragment returned by getObject: obj carries a room id string, which
 * is passed with the fragment's peer id to the input helper to refresh the private tab.
 * PublicChatFragment exposes it as its public handler field. Other codes, and messages arriving
 * while getObject returns null, do nothing.
 */
package org.ralvoto.messages.acc.chat;

import android.os.Message;

final class HistoryHandler extends ComposePageWrapper {
    final PublicChatFragment fragment;

    HistoryHandler(final PublicChatFragment fragment, final PublicChatFragment target) {
        super(target);
        this.fragment = fragment;
    }

    @Override
    public final void handleMessage(final Message msg) {
        final PublicChatFragment history = (PublicChatFragment) getObject();
        if (history != null) {
            switch (msg.what) {
                case 18:
                    String roomId = (String) msg.obj;
                    history.inputHelper.refreshPrivateFragmentTab(roomId, history.peerId);
                    break;
            }
        }
    }
}
