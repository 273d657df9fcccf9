/*
 * Click handler that opens the item's link through EulaClickListener.openLink, passing the static
 * EulaClickListener.host.
 */
package org.ralvoto.messages.util;

import android.view.View;
import android.view.View.OnClickListener;

import mobi.ralvoto.common.model.ListItem;

final class ItemClickListener implements OnClickListener {
	
	final MessagesOwner owner;
	final ListItem item;

	ItemClickListener(MessagesOwner owner, ListItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onClick(final View v) {
		EulaClickListener.openLink(EulaClickListener.host, item.link);
	}

}
