/*
 * Handles a choice in the photo source dialog by reading the item id at the tapped position and
 * matching it to the take-photo or pick-photo string resource id.
 */
package org.ralvoto.messages.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.ralvoto.messages7.R;

final class PhotoChooserClickListener implements DialogInterface.OnClickListener {
    final MePageActivity activity;

    PhotoChooserClickListener(MePageActivity mePageActivity) {
        activity = mePageActivity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        long l = ((AlertDialog) dialoginterface).getListView().getItemIdAtPosition(i);
        // This depends on the dialog's adapter using those resource ids as item ids; any other id
        // is ignored.
        if (l == (long) R.string.take_photo)
            activity.onTakePhotoChosen();
        else if (l == (long) R.string.pick_photo)
            activity.onPickFromLocalFile();
    }
}
