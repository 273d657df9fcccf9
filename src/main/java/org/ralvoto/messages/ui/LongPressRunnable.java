/*
 * Fires a long click at most once per press. Only while itemPosition is still 0 does it set
 * itemPosition to 1, set touchFlag, and call the long-click listener on contentLayout.
 */
package org.ralvoto.messages.ui;

final class LongPressRunnable implements Runnable {

	final MessageListItem listItem;

	LongPressRunnable(final MessageListItem messageListItem) {
		this.listItem = messageListItem;
	}

	@Override
	public final void run() {
		if (this.listItem.itemPosition == 0) {
			this.listItem.itemPosition = 1;
			this.listItem.touchFlag = true;
			this.listItem.longClickListener
					.onLongClick(this.listItem.contentLayout);
		}
	}
}
