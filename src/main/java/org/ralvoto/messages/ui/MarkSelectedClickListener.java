/*
 * Handles a menu click that marks the current message. It adds the message id to the static
 * MessageListAdapter.removedIds set, closes the popup, and asks the item's handler to refresh
 * through message 3.
 */
package org.ralvoto.messages.ui;

import android.os.Message;
import android.view.View;

final class MarkSelectedClickListener implements View.OnClickListener {
    final MessageLongClickListener host;

    MarkSelectedClickListener(final MessageLongClickListener holder) {
        this.host = holder;
    }

    @Override
    public final void onClick(View widget) {
        // removedIds is static and shared by every item, so the id stays recorded after this item
        // is recycled.
        MessageListAdapter.removedIds.add(this.host.item.messageItem.id);
        if (this.host.item.popupMenu != null) {
            this.host.item.popupMenu.dismiss();
            this.host.item.popupMenu = null;
        }
        final Message mark = Message.obtain(this.host.item.handler, 3);
        // -1L is autoboxed to a Long, so the handler must read obj as a Long, not an Integer.
        mark.obj = -1L;
        mark.sendToTarget();
    }
}
