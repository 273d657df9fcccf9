package org.ralvoto.messages.activity;

import android.view.View;

final class PgpFocusClickListener implements View.OnClickListener {
final  SettingPGPMessageActivity activity;


		PgpFocusClickListener(final SettingPGPMessageActivity settingPGPMessageActivity) {
			activity = settingPGPMessageActivity;
		}

		@Override
		public final void onClick(final View view) {
			// The view is made focusable in touch mode first, because otherwise requestFocus from
			// a touch would not take focus.
			view.setFocusableInTouchMode(true);
			view.requestFocus();
			SettingPGPMessageActivity.showSoftInput(activity, view);
		}
	}
