package org.ralvoto.messages.ui;

/**
 * Runs on the main thread just before a message goes out: the editor is emptied for the next
 * one and the list follows the new message.
 */
final class PreSentRunnable implements Runnable {
    final ComposeMessageActivity activity;

    PreSentRunnable(final ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.resetMessage();
        this.activity.mHistoryList.setTranscriptMode(2);
    }
}
