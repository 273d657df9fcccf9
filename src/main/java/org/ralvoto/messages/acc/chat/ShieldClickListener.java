/*
 * Click handler that applies a SHIELD action, labelled through the owner's action-label lookup, to
 * the selected comment and then closes the action menu.
 */
package org.ralvoto.messages.acc.chat;

import android.view.View;

import org.ralvoto.messages.xmpp.ConversationAction;

final class ShieldClickListener implements View.OnClickListener {
	final RevelationFragment owner;
	ShieldClickListener(RevelationFragment fragment) {
		this.owner = fragment;
	}
	@Override
	public void onClick(View v) {
		owner.modifyComment(owner.selectedComment, ConversationAction.SHIELD, owner.getActionLabel(ConversationAction.SHIELD));
		owner.dismissActionMenu();
	}

}
