/*
 * Click handler for the action menu's delete entry: it applies a DELETE action, labelled through
 * the owner's action-label lookup, to the selected comment, then closes the menu.
 */
package org.ralvoto.messages.acc.chat;

import android.view.View;

import org.ralvoto.messages.xmpp.ConversationAction;

final class DeleteClickListener implements View.OnClickListener {
	final RevelationFragment owner;
	DeleteClickListener(RevelationFragment fragment) {
		this.owner = fragment;
	}
	@Override
	public void onClick(View v) {
		owner.modifyComment(owner.selectedComment, ConversationAction.DELETE,
				owner.getActionLabel(ConversationAction.DELETE));
		owner.dismissActionMenu();
	}

}
