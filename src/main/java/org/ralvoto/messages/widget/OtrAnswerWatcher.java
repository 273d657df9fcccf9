/*
 * Enables the auth dialog's confirm view and sets one text color while the answer field has text.
 * It disables the view with another color when the field becomes empty, so the confirm view stays
 * disabled for an empty answer.
 */
package org.ralvoto.messages.widget;

import android.text.Editable;
import android.text.TextWatcher;

final class OtrAnswerWatcher implements TextWatcher {
	final OtrAuthDialog dialog;

	OtrAnswerWatcher(OtrAuthDialog authDialog) {
		super();
		this.dialog = authDialog;
	}

	@Override
	public void afterTextChanged(Editable editable) {
	}

	@Override
	public void beforeTextChanged(CharSequence text, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence text, int start, int before, int count) {
		if((text == null || text.length() == 0)) {
			this.dialog.sureView.setEnabled(false);
			this.dialog.sureView.setTextColor(-7437421);
		}
		else {
			this.dialog.sureView.setEnabled(true);
			this.dialog.sureView.setTextColor(-16745729);
		}
	}
}
