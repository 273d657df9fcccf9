package org.ralvoto.messages.ui;

import android.view.View;

/**
 * Cancel of the "building the OTR session" progress: stops waiting and closes it.
 */
final class OtrCancelListener implements View.OnClickListener {
    final ComposeMessageActivity activity;

    OtrCancelListener(final ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.otrTimeoutTask.cancel();
        this.activity.otrTimeoutTask = new OtrTimeoutTask(this.activity);
        this.activity.otrRetryCount = 0;
        if (this.activity.rotationDialog != null) {
            this.activity.rotationDialog.dismiss();
        }
    }
}
