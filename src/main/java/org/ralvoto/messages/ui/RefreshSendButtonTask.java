/*
 * Runnable that refreshes the send button by calling the activity's updateSendButtonState when
 * run.
 */
package org.ralvoto.messages.ui;

final class RefreshSendButtonTask implements Runnable {
    RefreshSendButtonTask(ComposeMessageActivity activity) {
        super();
        this.cMA = activity;
    }

    public final void run() {
        this.cMA.updateSendButtonState();
        this.cMA.updateSendButtonState();
    }

    final ComposeMessageActivity cMA;
}
