/*
 * Dialog button handler that returns focus to the recipients editor when it is showing, then
 * closes the dialog.
 */
package org.ralvoto.messages.ui;

import android.content.DialogInterface;

final class RecipientsFocusDialogListener implements DialogInterface.OnClickListener {

    final ComposeMessageActivity activity;

    RecipientsFocusDialogListener(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        // When the editor is hidden, the handler only dismisses the dialog.
        if (activity.recipientsLayout.isRecipientsEditorVisible()) {
            activity.mRecipientsEditor.requestFocus();
        }
        dialogInterface.dismiss();
    }
}
