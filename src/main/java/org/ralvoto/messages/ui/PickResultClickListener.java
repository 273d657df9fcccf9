/*
 * Handles a pick from a list dialog: it tells the activity the picker closed, then passes the
 * chosen string to populatePickResult.
 */
package org.ralvoto.messages.ui;

import android.content.DialogInterface;

import org.ralvoto.messages.util.DebugLog;

final class PickResultClickListener implements DialogInterface.OnClickListener {
    PickResultClickListener(ComposeMessageActivity activity, int len, String[] strs) {
        super();
        this.cMA = activity;
        this.len = len;
        this.strs = strs;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.cMA.onPickerDismissed();
        // Only a which from 1 to len is used; 0 or a negative button index populates nothing,
        // while which 2 passes strs[2].
        if(which > 0 && which <= this.len) {
            if(DebugLog.enabled) {
                this.cMA.debugLog("processPickResult", "which=" + which + " strs[which]=" + this.strs[which]);
            }

            this.cMA.populatePickResult(this.strs[which]);
        }
    }

    final ComposeMessageActivity cMA;
    final int len;
    final String[] strs;
}
