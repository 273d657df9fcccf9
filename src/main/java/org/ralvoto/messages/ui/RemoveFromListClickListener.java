/*
 * Drops the long-clicked message from view and is used by the copy-and-more popup. It adds the
 * message id to the shared MessageListAdapter.removedIds list and closes and clears the popup. It
 * then sends what code 3 with obj -1 to the item's handler.
 */
package org.ralvoto.messages.ui;

import android.os.Message;
import android.view.View;

final class RemoveFromListClickListener
  implements View.OnClickListener
{
    RemoveFromListClickListener(MessageLongClickListener messageLongClickListener) {
      this.parent = messageLongClickListener;
    }

    final MessageLongClickListener parent;

    @Override
    public final void onClick(View paramView) {
      MessageListAdapter.removedIds.add(Long.valueOf(this.parent.item.messageItem.id));
      if (this.parent.item.popupMenu != null) {
        this.parent.item.popupMenu.dismiss();
        this.parent.item.popupMenu = null;
      }

      // Message.obtain binds the message to the item's handler, and sendToTarget queues it there.
      Message localMessage = Message.obtain(this.parent.item.handler, 3);
      localMessage.obj = Long.valueOf(-1L);
      localMessage.sendToTarget();
    }

}
