package org.ralvoto.messages.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class ContactChoseItemClickListener implements
		AdapterView.OnItemClickListener {
final  SettingScretMessageActivity activity;

		ContactChoseItemClickListener(final SettingScretMessageActivity settingScretMessageActivity) {
			activity = settingScretMessageActivity;
		}

		@Override
		public final void onItemClick(final AdapterView<?> arg0, final View arg1, final int arg2, final long arg3) {
			// Only the footer row opens the picker; its result returns under request code 104 with
			// type 1.
			if (activity.footerView == arg1) {
				Intent intent = new Intent(activity, ContactsChoseActivity.class);

				intent.putExtra("type", 1);
				activity.startActivityForResult(intent, 104);
			}
		}
	}
