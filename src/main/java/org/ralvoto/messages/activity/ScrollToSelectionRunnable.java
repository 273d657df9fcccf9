/*
 * Scrolls CommentListActivity's comment list to its selectedPosition when run; CommentListHandler
 * posts it after the list data changes.
 */
package org.ralvoto.messages.activity;

final class ScrollToSelectionRunnable implements Runnable {
    final CommentListHandler handler;
    final CommentListActivity activity;

    ScrollToSelectionRunnable(final CommentListHandler commentListHandler, final CommentListActivity commentListActivity) {
        this.handler = commentListHandler;
        this.activity = commentListActivity;
    }

    @Override
    public final void run() {
        // selectedPosition is read when the task runs, not when it is posted.
        this.activity.commentList.setSelection(this.activity.selectedPosition);
    }
}
