/*
 * Runnable that only calls bindLocationView on the comment item it was given.
 */
package org.ralvoto.messages.adapter;

final class UpdateTask implements Runnable {

    final RootCommentListItem item;

    UpdateTask(RootCommentListItem item) {
        this.item = item;
    }

    @Override
    public final void run() {
        item.bindLocationView();
    }
}
