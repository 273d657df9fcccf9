/*
 * Cancel button for the key import progress dialog: it closes the dialog and stops the service
 * started with the same intent.
 */
package org.ralvoto.messages.activity;

import android.content.Intent;
import android.view.View;

final class CancelProgressClickListener implements View.OnClickListener {
    final ImportFromKeyServerActivity activity;
    final Intent intent;

    CancelProgressClickListener(ImportFromKeyServerActivity importFromKeyServerActivity, Intent intent1) {
        activity = importFromKeyServerActivity;
        intent = intent1;
    }

    @Override
    public final void onClick(View view) {
        // With no dialog present the click does nothing, so the service is stopped only together
        // with a dismissal.
        if (activity.importDialog != null) {
            activity.importDialog.dismiss();
            activity.stopService(intent);
        }
    }
}
