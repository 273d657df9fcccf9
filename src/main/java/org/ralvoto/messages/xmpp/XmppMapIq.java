/*
 * Result type that passes null as the parent's second argument and keeps the payload map in its
 * own field. The one-argument constructor leaves the map null, so getValues can return null.
 */
package org.ralvoto.messages.xmpp;

import java.util.Map;

public final class XmppMapIq extends TypedResult {

	Map values;

	public XmppMapIq(ResultCode code) {
		super(code, null);
		this.values = null;
	}

	public XmppMapIq(ResultCode code, Map payload) {
		super(code, null);
		this.values = payload;
	}

	public final Map getValues() {
		return this.values;
	}

}
