/*
 * Reloads the fragment's history whenever the adapter reports a content change, by calling
 * queryMessages on the fragment it was built with.
 */
package org.ralvoto.messages.acc.chat;

import org.ralvoto.messages.acc.adapter.MessageContentListener;

final class ComposeRefreshCallback implements MessageContentListener {

	final ComposeFragment fragment;
	
	ComposeRefreshCallback(ComposeFragment composeFragment) {
		fragment = composeFragment;
	}
	
	
	@Override
	public void onChange() {
		fragment.queryMessages();
	}
}
