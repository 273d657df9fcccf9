package org.ralvoto.messages.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

final class AgeTextWatcher implements TextWatcher {

final  PersonalInfoActivity activity;

		AgeTextWatcher(final PersonalInfoActivity personalInfoActivity) {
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
			// Empty input, or text that is no int (spaces, a number too large), leaves the
			// previous age unchanged.
			if (!TextUtils.isEmpty(s.toString())) {
				try {
					activity.userInfo.setAge(Integer.parseInt(s.toString().trim()));
				} catch (NumberFormatException e) {
				}
			}
		}
	}
