/*
 * Runnable that finishes the compose activity when run, so closing the screen can be posted to a
 * handler.
 */
package org.ralvoto.messages.ui;

final class FinishActivityTask implements Runnable {
    FinishActivityTask(ComposeMessageActivity activity) {
        super();
        this.cMA = activity;
    }

    public final void run() {
        this.cMA.finish();
    }

    final ComposeMessageActivity cMA;
}
