/*
 * Handles a menu click that marks only the current message. It records the message id in the
 * shared MessageListAdapter.removedIds set, dismisses the popup, and posts message 3 to the item's
 * handler.
 */
package org.ralvoto.messages.ui;

import android.os.Message;
import android.view.View;

final class MarkSelectedOnlyClickListener implements View.OnClickListener {
    final MessageLongClickListener host;

    MarkSelectedOnlyClickListener(final MessageLongClickListener holder) {
        this.host = holder;
    }

    @Override
    public final void onClick(View widget) {
        // The id is added before the handler message is sent, so the handler already sees it in
        // removedIds.
        MessageListAdapter.removedIds.add(this.host.item.messageItem.id);
        if (this.host.item.popupMenu != null) {
            this.host.item.popupMenu.dismiss();
            this.host.item.popupMenu = null;
        }
        final Message mark = Message.obtain(this.host.item.handler, 3);
        // obj is the boxed Long -1, the same value MarkSelectedClickListener sends.
        mark.obj = -1L;
        mark.sendToTarget();
    }
}
