package org.ralvoto.messages.ui;

import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.xmpp.IXMPPScript;

/**
 * Tries again to build the OTR session while the peer's address was not known yet, a few times.
 */
final class OtrRetryRunnable implements Runnable {
    private static final int MAX_RETRIES = 3;

    final ComposeMessageActivity activity;

    OtrRetryRunnable(final ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.isFinishing()) {
            return;
        }
        if (++this.activity.otrRetryCount > MAX_RETRIES) {
            this.activity.otrRetryCount = 0;
            if (this.activity.rotationDialog != null) {
                this.activity.rotationDialog.dismiss();
            }
            return;
        }
        IXMPPScript xmppScript = MmsApp.getXmppScript();
        this.activity.buildOtrSession(xmppScript, Boolean.valueOf(true));
    }
}
