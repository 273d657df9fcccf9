/*
 * Click handler that applies a TOP action to the selected comment, passing a fixed string literal
 * as the label argument, then closes the action menu.
 */
package org.ralvoto.messages.acc.chat;

import android.view.View;

import org.ralvoto.messages.xmpp.ConversationAction;

final class TopClickListener implements View.OnClickListener {
	final RevelationFragment owner;
	TopClickListener(RevelationFragment fragment) {
		this.owner = fragment;
	}
	
	@Override
	public void onClick(View v) {
		owner.modifyComment(owner.selectedComment, ConversationAction.TOP, "0123456789");
		owner.dismissActionMenu();
	}

}
