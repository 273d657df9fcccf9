/*
 * Runnable whose run only calls showKeyPad on the CommentListActivity it was built with.
 */
package org.ralvoto.messages.activity;

final class DislikeTask implements Runnable {

    final CommentListActivity activity;

    DislikeTask(CommentListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.showKeyPad();
    }
}
