/*
 * On click, dismisses the activity's OTR auth dialog if one is set and nulls the field, so repeat
 * clicks do nothing and later checks see no dialog.
 */
package org.ralvoto.messages.ui;

import android.view.View;

final class DismissDialogClickListener implements View.OnClickListener {
    DismissDialogClickListener(ComposeMessageActivity activity) {
        super();
        this.cMA = activity;
    }

    public final void onClick(View view) {
        if (this.cMA.otrAuthDialog != null) {
            this.cMA.otrAuthDialog.dismiss();
            this.cMA.otrAuthDialog = null;
        }
    }

    final ComposeMessageActivity cMA;
}
