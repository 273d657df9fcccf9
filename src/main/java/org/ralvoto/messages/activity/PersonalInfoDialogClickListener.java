/*
 * Acts on a choice in a dialog list by the clicked row's item id. One id starts
 * OnlineAvatarChooseActivity for a result with request code 1, a second opens the camera and
 * dismisses the dialog, and a third opens local images. Any other id does nothing.
 */
package org.ralvoto.messages.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

final class PersonalInfoDialogClickListener implements DialogInterface.OnClickListener {
	final PersonalInfoActivity activity;

	PersonalInfoDialogClickListener(PersonalInfoActivity activity2) {
		this.activity = activity2;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// The adapter's item id for the row is compared, not the row index itself.
		long item_position_id = ((AlertDialog) dialog).getListView()
				.getItemIdAtPosition(which);

		if (item_position_id == 2131166740L) {
			Intent intent = new Intent(this.activity,
					OnlineAvatarChooseActivity.class);
			this.activity.startActivityForResult(intent, 1);
		} else if (item_position_id == 2131166401L) {
			this.activity.avatarPicker.openCamera();
			dialog.dismiss();
			return;
		} else {
			if (item_position_id == 2131166403L) {
				this.activity.avatarPicker.openLocalImages();
				return;
			}
		}
	}
}
