/*
 * Runnable that asks the comment item's adapter callback to refresh the list, but only when the
 * item's info has an avatar URL.
 */
package org.ralvoto.messages.adapter;

final class NotifyDataTask implements Runnable {

    final RootCommentListItem item;

    NotifyDataTask(RootCommentListItem item) {
        this.item = item;
    }

    @Override
    public final void run() {
        if (item.info.avatarUrl != null) {
            item.adapterCallback.notifyDataSetChanged();
        }
    }
}
