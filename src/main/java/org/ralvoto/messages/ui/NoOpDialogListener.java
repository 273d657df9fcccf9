/*
 * Dialog click handler with no action of its own, for buttons whose press needs nothing beyond the
 * dialog's own handling.
 */
package org.ralvoto.messages.ui;

import android.content.DialogInterface;

final class NoOpDialogListener implements DialogInterface.OnClickListener {

    final ComposeMessageActivity activity;

    NoOpDialogListener(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
    }
}
