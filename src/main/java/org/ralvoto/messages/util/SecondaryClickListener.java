/*
 * Click handler that dismisses the owner's host each time the view is clicked.
 */
package org.ralvoto.messages.util;

import android.view.View;
import android.view.View.OnClickListener;

final class SecondaryClickListener implements OnClickListener {
	
	final MessagesOwner owner;

	SecondaryClickListener(MessagesOwner owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(final View v) {
		owner.host.dismiss();
	}

}
