package org.ralvoto.messages.activity;

import android.text.Editable;
import android.text.TextWatcher;

final class DescriptionTextWatcher implements TextWatcher {

final  PersonalInfoActivity activity;

		DescriptionTextWatcher(final PersonalInfoActivity personalInfoActivity) {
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
			// The mood is stored trimmed, so leading or trailing spaces never reach userInfo.
			activity.userInfo.setMood(s.toString().trim());
		}
	}
