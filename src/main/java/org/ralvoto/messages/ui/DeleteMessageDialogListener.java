/*
 * Confirms the deletion of one message. It builds the message's content URI from its type and id
 * when constructed, then starts an asynchronous delete with token 9700 when the dialog button is
 * pressed.
 */
package org.ralvoto.messages.ui;

import android.content.ContentUris;
import android.content.DialogInterface;
import android.net.Uri;

import org.ralvoto.messages.provider.EmessageContract;
import org.ralvoto.messages.provider.MmsAllUris;

final class DeleteMessageDialogListener implements DialogInterface.OnClickListener {

    final ComposeMessageActivity activity;
    private final boolean locked;
    private final Uri uri;

    public DeleteMessageDialogListener(ComposeMessageActivity activity, long id, String type, boolean flag) {
        this.activity = activity;
        // Only the exact type "mms" uses the MMS URI. Any other value, including null, uses
        // EmessageContract.
        if ("mms".equals(type)) {
            this.uri = ContentUris.withAppendedId(MmsAllUris.CONTENT_URI, id);
        } else {
            this.uri = ContentUris.withAppendedId(EmessageContract.CONTENT_URI, id);
        }
        this.locked = flag;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        // A locked message is deleted with no selection. Otherwise "locked=0" makes the delete
        // match the row only if it is unlocked.
        this.activity.queryHandler.startDelete(9700, null, this.uri, this.locked ? null : "locked=0", null);
        dialogInterface.dismiss();
    }
}
