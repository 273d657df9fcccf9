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
			// Empty input leaves the previous age unchanged. Non-numeric text throws
			// NumberFormatException on the UI thread.
			if (!TextUtils.isEmpty(s.toString())) {
				activity.userInfo.setAge(Integer.parseInt(s.toString().trim()));
			}
		}
	}
