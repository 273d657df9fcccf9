package org.ralvoto.messages.ui;

import android.widget.Toast;

import java.util.TimerTask;

import org.ralvoto.messages7.R;

/**
 * The OTR session was not built within the wait: the progress closes and the failure is shown.
 */
final class OtrTimeoutTask extends TimerTask {
    final ComposeMessageActivity activity;

    OtrTimeoutTask(final ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A scheduled task runs once; the next attempt needs a fresh one.
                activity.otrTimeoutTask = new OtrTimeoutTask(activity);
                if (activity.otrEstablished != null && activity.otrEstablished.booleanValue()) {
                    return;
                }
                if (activity.rotationDialog != null) {
                    activity.rotationDialog.dismiss();
                }
                Toast.makeText(activity.appContext, R.string.em_otr_bulid_conversation_fail_text,
                        Toast.LENGTH_LONG).show();
            }
        });
    }
}
