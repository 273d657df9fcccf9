/*
 * Posts user info to the given address with the list item's context. The result is discarded and
 * nothing is reported back to the row.
 */
package org.ralvoto.messages.ui;

import org.ralvoto.messages.xmpp.XmppUtils;

final class NoticeAccountRunnable implements Runnable {

	final MessageNoticeListItem listItem;
	final String address;

	NoticeAccountRunnable(final MessageNoticeListItem messageNoticeListItem, final String address) {
		this.listItem = messageNoticeListItem;
		this.address = address;
	}

	@Override
	public final void run() {
		XmppUtils.postUserInfo(this.listItem.context,
				this.address);
	}
}
