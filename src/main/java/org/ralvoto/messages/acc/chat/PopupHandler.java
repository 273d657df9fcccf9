/*
 * Handles message 2 for the fragment from getObject: obj is a message item id, which is looked up
 * in the adapter's cache, and a found item gets the long-press menu from showItemMenu.
 * PublicChatFragment passes this handler to its adapter through setBindParams. Other codes, and
 * ids with no cached item, are ignored.
 */
package org.ralvoto.messages.acc.chat;

import android.os.Message;

import org.ralvoto.messages.acc.model.OfflineFileItem;

final class PopupHandler extends ComposePageWrapper {
    final PublicChatFragment fragment;

    PopupHandler(final PublicChatFragment fragment, final PublicChatFragment target) {
        super(target);
        this.fragment = fragment;
    }

    @Override
    public final void handleMessage(final Message msg) {
        PublicChatFragment history = (PublicChatFragment) getObject();

        if (history != null) {
            switch (msg.what) {
                case 2:
                    final Long itemId = (Long) msg.obj;
                    final OfflineFileItem item = history.adapter.getCachedMessageItem(itemId, null);

                    if (item != null) history.showItemMenu(item);
                    break;
            }
        }
    }
}
