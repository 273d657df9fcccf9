package org.ralvoto.messages.activity;

import org.ralvoto.messages.util.StateListener;

final class SettingActivityCallback implements StateListener{
final  SettingActivity activity;

		SettingActivityCallback(final SettingActivity settingActivity) {
			activity = settingActivity;
		}

		@Override
		public final void onShow() {
			activity.hideFullVersionItem();
		}

		@Override
		public final void onHide() {
			activity.showFullVersionItem();
		}
	}
