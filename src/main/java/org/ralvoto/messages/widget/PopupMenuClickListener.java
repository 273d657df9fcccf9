/*
 * Handles taps in the contact popup built by ContactsBarClickListener. Only index 1, the call
 * entry, dials the stored number through the bar's activity; other items do nothing here.
 */
package org.ralvoto.messages.widget;

import android.content.Context;
import android.content.DialogInterface;

import org.ralvoto.messages.util.MessageUtils;

final class PopupMenuClickListener implements DialogInterface.OnClickListener {
	final String number;
	final ContactsBarClickListener parent;

	PopupMenuClickListener(ContactsBarClickListener clickListener, String phoneNumber) {
		super();
		this.parent = clickListener;
		this.number = phoneNumber;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(which == 1) {
			MessageUtils.callNumber((Context) this.parent.bar.activity, this.number);
		}
	}
}
