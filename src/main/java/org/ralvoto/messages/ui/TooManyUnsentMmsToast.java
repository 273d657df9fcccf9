/*
 * Runnable that shows the em_too_many_unsent_mms string as a long toast over the compose activity
 * each time it runs.
 */
package org.ralvoto.messages.ui;

import android.widget.Toast;

import org.ralvoto.messages7.R;

final class TooManyUnsentMmsToast implements Runnable {
    TooManyUnsentMmsToast(ComposeMessageActivity activity) {
        super();
        this.cMA = activity;
    }

    public final void run() {
        Toast.makeText(this.cMA, R.string.em_too_many_unsent_mms, Toast.LENGTH_LONG).show();
    }

    final ComposeMessageActivity cMA;
}
