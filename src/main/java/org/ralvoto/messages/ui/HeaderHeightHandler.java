/*
 * Sets a MessageListView's header height to refreshThreshold for what 0, or to 0 for any other
 * what. It acts on the view returned by getObject, not on the listView field.
 */
package org.ralvoto.messages.ui;

import android.os.Message;

final class HeaderHeightHandler extends MessageListViewHandler {

	final MessageListView listView;

	HeaderHeightHandler(final MessageListView messageListView,
			final MessageListView messageListView1) {
		super(messageListView1);
		this.listView = messageListView;
	}

	@Override
	public final void handleMessage(final Message msg) {
		super.handleMessage(msg);
		MessageListView list = (MessageListView) getObject();
		if (list != null) {
			int target = 0;
			switch (msg.what) {
			case 0:
				target = list.refreshThreshold;
				break;
			}
			// If an adapter holds at most one item, the height is left as it is.
			if (list.getAdapter() == null || list.getAdapter().getCount() > 1) {
				list.setHeaderHeight(target);
			}
		}
	}
}
