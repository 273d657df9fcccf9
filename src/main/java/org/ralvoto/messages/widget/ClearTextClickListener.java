/*
 * Empties the EditText it was built with whenever the attached view is clicked.
 */
package org.ralvoto.messages.widget;

import android.view.View;
import android.widget.EditText;

final class ClearTextClickListener implements View.OnClickListener {
	
	final FmContactDetailItemView owner;
	final EditText editText;

	ClearTextClickListener(FmContactDetailItemView itemView, EditText edittext) {
		owner = itemView;
		this.editText = edittext;
	}

	public void onClick(View v) {
		editText.setText("");
	}
	
}
