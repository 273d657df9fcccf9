/*
 * A handler built on WeakHandler for a PublicChatFragment, adding no behavior of its own.
 */
package org.ralvoto.messages.acc.chat;

import cn.belrotor.ioslikeui.display.WeakHandler;

class ComposePageWrapper extends WeakHandler {

	public ComposePageWrapper(PublicChatFragment ref) {
		super(ref);
	}
}
