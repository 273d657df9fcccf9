/*
 * Reports a finished send: passes the result code to updateSendResult, then calls onMessageSent,
 * in that order.
 */
package org.ralvoto.messages.ui;

final class MessageSentTask implements Runnable {
    MessageSentTask(ComposeMessageActivity activity, int result) {
        super();
        this.cMA = activity;
        this.result = result;
    }

    public final void run() {
        this.cMA.updateSendResult(this.result);
        this.cMA.onMessageSent();
    }

    final ComposeMessageActivity cMA;
    final int result;
}
