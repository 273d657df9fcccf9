/*
 * Reads a URL from the list item's details under the given tag and posts user info to it on a
 * background thread. It reports what 1001 with the tag in a bundle on an OK result, and 1002
 * otherwise.
 */
package org.ralvoto.messages.ui;

import android.os.Bundle;
import android.os.Message;

import org.ralvoto.messages.xmpp.ResultCode;
import org.ralvoto.messages.xmpp.XmppUtils;

final class AuthCheckThread extends Thread {

	final MessageNoticeListItem listItem;
	private final String tag;

	public AuthCheckThread(final MessageNoticeListItem messageNoticeListItem,
			final String tag) {
		super();
		this.listItem = messageNoticeListItem;
		this.tag = tag;
	}

	@Override
	public final void run() {
		super.run();
		final String url = (String) this.listItem.details.get(this.tag);
		// A missing URL, or one outside the fixed prefix, reports failure without any network
		// call.
		if (url != null && url.startsWith("https://auth.example/index.php/tools/em")) {
			if (XmppUtils.postUserInfo(this.listItem.context, url).getResultCode() == ResultCode.TYPE_OK) {
                final Message msg = this.listItem.callback
                        .obtainMessage(1001);
                // The tag is carried in the bundle so that case 1001 can tell ALLOW, REJECT and
                // BLOCK apart.
                final Bundle b = new Bundle();
                b.putString("tag", this.tag);
                msg.setData(b);
                msg.sendToTarget();
			} else {
				this.listItem.callback.obtainMessage(1002).sendToTarget();
			}
		} else {
			this.listItem.callback.obtainMessage(1002).sendToTarget();
		}
	}
}
