/*
 * Starts the message list query, passing false, unless the activity is already finishing when the
 * task runs.
 */
package org.ralvoto.messages.ui;

final class ShowDelayedTask implements Runnable {
    ShowDelayedTask(ComposeMessageActivity activity) {
        super();
        this.cMA = activity;
    }

    public final void run() {
        if(!this.cMA.isFinishing()) {
            this.cMA.startMsgListQuery(false);
        }
    }

    final ComposeMessageActivity cMA;
}
