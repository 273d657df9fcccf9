/*
 * Click handler that copies the owner's selected comment and then closes the action menu.
 */
package org.ralvoto.messages.acc.chat;

import android.view.View;

final class SendClickListener implements View.OnClickListener {
	final RevelationFragment owner;
	
	SendClickListener(RevelationFragment fragment) {
		this.owner = fragment;
	}
	
	@Override
	public void onClick(View v) {
		
		owner.copyComment(owner.selectedComment);
		owner.dismissActionMenu();
	}

}
