/*
 * Mirrors edits of the owner's field into its model. View type 1 sets the user id entry's user id,
 * type 3 calls key.setSubbKeyId, and other types change nothing.
 */
package org.ralvoto.messages.widget;

import android.text.Editable;
import android.text.TextWatcher;

final class KeyDetailTextWatcher implements TextWatcher {

	final MyKeyDetailItemView owner;

	KeyDetailTextWatcher(MyKeyDetailItemView view) {
		owner = view;
	}
	
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		switch (owner.viewType) {
			case 1:
				owner.userIdEntry.setUserId(s.toString());
				break;
			case 3:
				owner.key.setSubbKeyId(s.toString());
				break;
			default:
				break;
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	public void afterTextChanged(Editable s) {	
		
	}

}
