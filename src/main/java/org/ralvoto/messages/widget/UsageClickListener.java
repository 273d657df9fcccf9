package org.ralvoto.messages.widget;

import android.view.View;

/**
 * Opens the menu of key usages (sign, encrypt, both) for the key row.
 */
final class UsageClickListener implements View.OnClickListener {
	final MyKeyDetailItemView owner;
	final int index;

	UsageClickListener(MyKeyDetailItemView owner, int index) {
		this.owner = owner;
		this.index = index;
	}

	@Override
	public final void onClick(View v) {
		owner.showMenu(index);
	}
}
