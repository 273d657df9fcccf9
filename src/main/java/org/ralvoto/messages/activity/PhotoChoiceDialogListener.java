/*
 * Routes a choice in ContactDetailActivity's photo dialog either to taking a new photo or to
 * picking a local file.
 */
package org.ralvoto.messages.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.ralvoto.messages7.R;

final class PhotoChoiceDialogListener implements DialogInterface.OnClickListener {
    final ContactDetailActivity activity;

    PhotoChoiceDialogListener(final ContactDetailActivity contactDetailActivity) {
        this.activity = contactDetailActivity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Items are matched by item id against string resource ids, so any other item does
        // nothing.
        final long itemId = ((AlertDialog) dialog).getListView().getItemIdAtPosition(which);

        if (itemId == R.string.take_photo) {
            this.activity.onTakePhotoChosen();
        } else if (itemId == R.string.pick_photo) {
            this.activity.onPickFromLocalFile();
        }

    }
}
