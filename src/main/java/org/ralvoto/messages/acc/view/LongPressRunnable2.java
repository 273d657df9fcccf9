/*
 * Fires the item's long-click listener on its content layout at most once: it acts only while
 * itemPosition is 0, then sets itemPosition to 1 and loadFlag to true.
 */
package org.ralvoto.messages.acc.view;

final class LongPressRunnable2
    implements Runnable {

	@Override
	public final void run() {
        if (item.itemPosition == 0)
        {
            item.itemPosition = 1;
            item.loadFlag = true;
            item.longClickListener.onLongClick(item.contentLayout);
        }
    }

    LongPressRunnable2(AccPrivateMessageListItem item) {
        super();
        this.item = item;
    }
    final AccPrivateMessageListItem item;
}
