/*
 * Sets the static sendLocalMessageTag to false; ComposeMessageHandler posts this task 3000 ms
 * after sending a location message.
 */
package org.ralvoto.messages.ui;

final class ResetLocalMessageTagTask implements Runnable {
    ResetLocalMessageTagTask(ComposeMessageHandler handler) {
        super();
        this.cMH = handler;
    }

    public final void run() {
        ComposeMessageActivity.sendLocalMessageTag = false;
    }

    final ComposeMessageHandler cMH;
}
