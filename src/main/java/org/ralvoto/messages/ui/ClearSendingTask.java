/*
 * Runnable that sets the activity's sendingMessage flag back to false each time it is run or
 * posted.
 */
package org.ralvoto.messages.ui;

final class ClearSendingTask implements Runnable {
    ClearSendingTask(ComposeMessageActivity activity) {
        super();
        this.cMA = activity;
    }

    public final void run() {
        this.cMA.sendingMessage = false;
    }

    final ComposeMessageActivity cMA;
}
