/*
 * Calls the activity's onPickerDismissed whenever the dialog is dismissed; PickResultClickListener
 * makes the same call when an item is chosen.
 */
package org.ralvoto.messages.ui;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnDismissListener {
    DialogDismissListener(ComposeMessageActivity activity) {
        super();
        this.cMA = activity;
    }

    public final void onDismiss(DialogInterface dialog) {
        this.cMA.onPickerDismissed();
    }

    final ComposeMessageActivity cMA;
}
