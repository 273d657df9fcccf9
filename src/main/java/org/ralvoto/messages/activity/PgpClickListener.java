package org.ralvoto.messages.activity;

import android.view.View;

import org.ralvoto.messages7.R;

final class PgpClickListener implements View.OnClickListener {
		 final  SettingPGPMessageActivity activity;

		PgpClickListener(final SettingPGPMessageActivity settingPGPMessageActivity) {
			activity = settingPGPMessageActivity;
		}

		@Override
		public final void onClick(final View view) {

			// Only the left buttons react; every other view id is ignored.
			switch (view.getId()) {
			case R.id.buttonLeft:
			case R.id.buttonLeftAlpha:
				activity.saveValue();
				break;
			}
		}
	}
