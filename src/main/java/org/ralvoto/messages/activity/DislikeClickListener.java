/*
 * Click handler that applies SHIELD to the selected comment through modifyComment, passing the
 * body getNewBody returns for SHIELD, then dismisses the action list dialog; selectedComment is
 * read at click time.
 */
package org.ralvoto.messages.activity;

import android.view.View;

import org.ralvoto.messages.xmpp.ConversationAction;

final class DislikeClickListener implements View.OnClickListener {

    final CommentListActivity activity;

    DislikeClickListener(CommentListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.modifyComment(activity.selectedComment, ConversationAction.SHIELD,
                activity.getNewBody(ConversationAction.SHIELD));
        CommentListActivity.dismissActionListDialog(activity);
    }
}
