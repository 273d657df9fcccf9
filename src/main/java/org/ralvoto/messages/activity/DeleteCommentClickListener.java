/*
 * Click handler that applies DELETE to the selected comment through modifyComment, passing the
 * body getNewBody returns for DELETE, then dismisses the action list dialog; selectedComment is
 * read at click time.
 */
package org.ralvoto.messages.activity;

import android.view.View;

import org.ralvoto.messages.xmpp.ConversationAction;

final class DeleteCommentClickListener implements View.OnClickListener {

    final CommentListActivity activity;

    DeleteCommentClickListener(CommentListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.modifyComment(activity.selectedComment, ConversationAction.DELETE,
                activity.getNewBody(ConversationAction.DELETE));
        CommentListActivity.dismissActionListDialog(activity);
    }
}
