/*
 * Cancel button for the key search dialog: it dismisses the dialog, stops the search service and
 * re-enables the search button.
 */
package org.ralvoto.messages.activity;

import android.content.Intent;
import android.view.View;

final class CancelSearchClickListener implements View.OnClickListener {
    final ImportFromKeyServerActivity activity;
    final Intent intent;

    CancelSearchClickListener(ImportFromKeyServerActivity importFromKeyServerActivity, Intent intent1) {
        activity = importFromKeyServerActivity;
        intent = intent1;
    }

    @Override
    public final void onClick(View view) {
        if (activity.queryDialog != null) {
            activity.queryDialog.dismiss();
            activity.stopService(intent);
            // SearchClickListener disables the button when a search starts, so cancelling has to
            // turn it back on.
            activity.searchButton.setEnabled(true);
        }
    }
}
