/*
 * Acts on a pick in CreateAccActivity's avatar option dialog. The list item id of the chosen row
 * decides the action: one id opens OnlineAvatarChooseActivity for a result, one opens the camera,
 * and one opens local images.
 */
package org.ralvoto.messages.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

final class AvatarOptionClickListener implements DialogInterface.OnClickListener {

	final CreateAccActivity activity;

	AvatarOptionClickListener(CreateAccActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog,
			int i) {
		ListView listview = ((AlertDialog) dialog).getListView();
		// The row's item id, not its position, selects the branch, so an id matching none of the
		// three does nothing.
		long l = listview.getItemIdAtPosition(i);

		if (l == 2131166740L) {
			Intent intent = new Intent(activity.context,
					OnlineAvatarChooseActivity.class);
			// The result comes back to CreateAccActivity under request code 1.
			activity.startActivityForResult(intent,
					1);
		} else if (l == 2131166401L) {
			activity.photoPicker.openCamera();
			// Only the camera branch dismisses the dialog here.
			dialog.dismiss();
		} else if (l == 2131166403L) {
			activity.photoPicker.openLocalImages();
		}
	}

}
