package org.ralvoto.messages.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Copies the nickname field into userInfo on every keystroke, so userInfo always holds the current
 * text.
 */
final class NameTextWatcher implements TextWatcher {

final  PersonalInfoActivity activity;

		NameTextWatcher(final PersonalInfoActivity personalInfoActivity) {
			activity = personalInfoActivity;
		}

		@Override
		public final void afterTextChanged(final Editable s) {
		}

		@Override
		public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
		}

		@Override
		public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
			activity.userInfo.setNickname(s.toString());
		}
	}
