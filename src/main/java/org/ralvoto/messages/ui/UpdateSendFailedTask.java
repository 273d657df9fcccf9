package org.ralvoto.messages.ui;

import org.ralvoto.messages.transaction.MessagingNotification;

/**
 * Clears the undelivered-message notification for one thread.
 */
final class UpdateSendFailedTask implements Runnable {
    UpdateSendFailedTask(ComposeMessageActivity activity, long threadId) {
        super();
        this.cMA = activity;
        this.threadId = threadId;
    }

    public final void run() {
        MessagingNotification.clearUndeliveredNotification(this.cMA, this.threadId);
    }

    final ComposeMessageActivity cMA;
    final long threadId;
}
