/*
 * Hides the long-clicked message by recording its id in the shared MessageListAdapter.removedIds
 * list. It then closes the popup and asks the item's handler to refresh with what code 3 and obj
 * -1.
 */
package org.ralvoto.messages.ui;

import android.os.Message;
import android.view.View;

final class HideItemClickListener
  implements View.OnClickListener
{
    HideItemClickListener(MessageLongClickListener messageLongClickListener) {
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

      // Message.obtain with a handler sets that handler as target, so sendToTarget posts straight
      // to it.
      Message localMessage = Message.obtain(this.parent.item.handler, 3);
      localMessage.obj = Long.valueOf(-1L);
      localMessage.sendToTarget();
    }

}
