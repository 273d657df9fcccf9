package org.ralvoto.messages.widget;

import android.view.View;

final class ExpiryDateClickListener implements View.OnClickListener {

	final MyKeyDetailItemView owner;

	ExpiryDateClickListener(MyKeyDetailItemView view) {
		owner = view;
	}

	/**
	 * The dialog opens preset to the key's current expiry date.
	 */
	public void onClick(View v) {
		// shows the dialog where one can choose the expiry date for a key
		MyKeyDetailItemView.showDatePicker(owner, owner.key.getGExpiryDate());
	}
	
}
