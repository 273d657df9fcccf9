/*
 * Confirms stopping a service from ContactDetailActivity: the click closes the confirmation dialog
 * and stops the service named by the given intent.
 */
package org.ralvoto.messages.activity;

import android.content.Intent;
import android.view.View;

/**
 * Click listener for stop service confirm dialog.
 */
final class StopServiceClickListener implements View.OnClickListener {
    final ContactDetailActivity activity;
    final Intent intent;

    StopServiceClickListener(final ContactDetailActivity contactDetailActivity, final Intent intent) {
        this.activity = contactDetailActivity;
        this.intent = intent;
    }

    /**
     * A click with no confirmDialog set does nothing, so the service is stopped only while that
     * dialog exists.
     */
    @Override
    public final void onClick(final View v) {
        // Close dialog and stop the service
        if (this.activity.confirmDialog != null) {
            this.activity.confirmDialog.dismiss();
            this.activity.stopService(this.intent);

        }
    }
}
