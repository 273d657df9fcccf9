/*
 * Result type that adds a count. Neither constructor sets it, so getCount returns 0 unless
 * same-package code assigns count.
 */
package org.ralvoto.messages.xmpp;

import java.util.HashMap;

public final class XmppCountedIq extends MapResult {

	int count = 0;

	public XmppCountedIq(ResultCode code, HashMap payload) {
		super(code, payload);
	}

	public XmppCountedIq(ResultCode code) {
		super(code);
	}

	public final int getCount() {
		return this.count;
	}
}
