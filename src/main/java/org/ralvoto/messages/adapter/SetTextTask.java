/*
 * Runnable that writes the comment item's nickname into its nickname view, skipping the update
 * when the nickname is null.
 */
package org.ralvoto.messages.adapter;

final class SetTextTask implements Runnable {

    final RootCommentListItem item;

    SetTextTask(RootCommentListItem item) {
        this.item = item;
    }

    @Override
    public final void run() {
        if (item.info.nickName != null) {
            item.nicknameView.setText(item.info.nickName);
        }
    }
}
