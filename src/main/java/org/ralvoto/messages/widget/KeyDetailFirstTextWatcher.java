/*
 * Copies the first detail field into the user ID entry's email on every keystroke, but only when
 * the item view's viewType is 1; other view types ignore the change.
 */
package org.ralvoto.messages.widget;

import android.text.Editable;
import android.text.TextWatcher;

final class KeyDetailFirstTextWatcher implements TextWatcher {
	final MyKeyDetailItemView view;

	KeyDetailFirstTextWatcher(MyKeyDetailItemView itemView) {
		super();
		this.view = itemView;
	}

	@Override
	public void afterTextChanged(Editable editable) {
	}

	@Override
	public void beforeTextChanged(CharSequence text, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence text, int start, int before, int count) {
		switch(this.view.viewType) {
			case 1: 
				this.view.userIdEntry.setEmail(text.toString());

				return;
		}
	}
}
