/*
 * Runnable whose run only calls showKeyPad on the CommentListActivity it was built with.
 */
package org.ralvoto.messages.activity;

final class AgreeTask implements Runnable {

    final CommentListActivity activity;

    AgreeTask(CommentListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.showKeyPad();
    }
}
