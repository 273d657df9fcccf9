package org.ralvoto.messages.account;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Caps the friend request postscript at 64 characters.
 */
final class FriendRequestTextWatcher implements TextWatcher {

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {

	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public final void afterTextChanged(Editable s) {
		if (s.toString().length() > 64) {
			// Setting the truncated text calls this watcher again, which ends because the length
			// is then 64.
			activity.postscriptInput.setText(s.subSequence(0, 64));
			// The cursor goes to the end after truncation.
			activity.postscriptInput.setSelection(activity.postscriptInput
					.getText().length());
		}
	}

	FriendRequestTextWatcher(SendFriendRequestActivity a) {
		this.activity = a;
	}

	final SendFriendRequestActivity activity;
}
