package org.ralvoto.messages.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.ralvoto.messages7.R;

final class SettingMenuClickListener implements android.content.DialogInterface.OnClickListener {
final  SettingActivity activity;


		SettingMenuClickListener(final SettingActivity settingActivity) {
			activity = settingActivity;
		}

		@Override
		public final void onClick(final DialogInterface dialog, final int which) {
			AlertDialog alertDialog = (AlertDialog) dialog;
			// Item ids are the string resource ids of the menu labels, so the adapter must return
			// those as item ids.
			long id = alertDialog.getListView().getItemIdAtPosition(which);
			if (id == R.string.setting_menu_invite) {
				Intent i = new Intent(activity, GuideShareAppActivity.class);
				activity.startActivity(i);
				dialog.dismiss();
			} else if (id == R.string.setting_menu_update) {
				new org.ralvoto.about.AboutUs(activity).checkUpdate();
				dialog.dismiss();
			} else if (id == R.string.setting_menu_cancel) {
				dialog.dismiss();
			}
		}
	}
