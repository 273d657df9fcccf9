package org.ralvoto.messages.euc;

import android.view.View;

/**
 * A long press on a message copies its text, or its file for file and image messages.
 */
class ItemLongClickListener implements View.OnLongClickListener {

    private final EucMessageListItem item;

    ItemLongClickListener(EucMessageListItem item) {
        this.item = item;
    }

    public boolean onLongClick(View v) {
        EucMessageItem message = item.getMessageItem();
        if (message == null) {
            return false;
        }
        if (message.contentType == 1 || message.contentType == 2) {
            EucMessageListItem.copyMessageFile(item);
        } else {
            EucMessageListItem.copyMessageText(item);
        }
        return true;
    }
}
