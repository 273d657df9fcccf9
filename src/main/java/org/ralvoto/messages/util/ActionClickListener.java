/*
 * Click handler that dismisses the owner's host each time the attached view is clicked.
 */
package org.ralvoto.messages.util;

import android.view.View;
import android.view.View.OnClickListener;

final class ActionClickListener implements OnClickListener {
	
	final MessagesOwner owner;

	ActionClickListener(MessagesOwner owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		owner.host.dismiss();
	}
	
}
