/*
 * Enables the activity's sure button only while the watched text is non-empty, switching between
 * two fixed text colors to match; the before and after callbacks do nothing.
 */
package org.ralvoto.messages.activity;

import android.text.Editable;
import android.text.TextWatcher;

final class OtrAuthTextWatcher implements TextWatcher {
	final OtrAuthDialogActivity activity;

	OtrAuthTextWatcher(OtrAuthDialogActivity activity2) {
		this.activity = activity2;
	}

	public final void afterTextChanged(Editable arg1) {
	}

	public final void beforeTextChanged(CharSequence arg1, int arg2, int arg3,
			int arg4) {
	}

	public final void onTextChanged(CharSequence s, int arg2, int arg3, int arg4) {
		if (s == null || s.length() == 0) {
			this.activity.sureButton.setEnabled(false);
			this.activity.sureButton.setTextColor(-7437421);
			return;
		}
		this.activity.sureButton.setEnabled(true);
		this.activity.sureButton.setTextColor(-16745729);
	}
}
