package org.ralvoto.messages.ui;

import org.ralvoto.messages.contact.StatusListener;

/**
 * 监听服务立信息状态变动的时候更新
 */
final class MmsLoadStatusListener implements StatusListener {

	final MessageListItem listItem;
	final MessageItem msgItem;

	MmsLoadStatusListener(final MessageListItem messageListItem,
			final MessageItem msgItem) {
		this.listItem = messageListItem;
		this.msgItem = msgItem;
	}

	@Override
	public final void onStatusChanged(final int status, final int progress) {
		// Status 7 is the only value that turns on the special indicator state.
		if (status == 7) {
			MessageListItem.updateStatus(this.listItem, msgItem, true);
		} else {
			MessageListItem.updateStatus(this.listItem, msgItem, false);
		}
	}
}
