package org.ralvoto.messages.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.ralvoto.messages7.R;

final class LocalImageDialogClickListener implements android.content.DialogInterface.OnClickListener {

final  ShowLocalImageFlieActivity activity;

		LocalImageDialogClickListener(final ShowLocalImageFlieActivity showLocalImageFlieActivity) {
			activity = showLocalImageFlieActivity;
		}

		@Override
		public final void onClick(final DialogInterface dialog, final int which) {
			AlertDialog alertDialog = (AlertDialog) dialog;
			// Item ids are string resource ids, which map rows to actions.
			long id = alertDialog.getListView().getItemIdAtPosition(which);
			if (id == R.string.setting_menu_cancel) {
				dialog.dismiss();
			} else if (id == R.string.eag_delete_photos) {
				activity.loadDialog.show();
				// The deletion runs off the UI thread; the loading dialog stays until the activity
				// hears back.
				new Thread(new MediaScanRunnable(this)).start();
				dialog.dismiss();
			}
		}
	}
