/*
 * Click handler that sends a SHIELD modification for the revelation through modifyRevelation,
 * using the body getNewBody builds for SHIELD, and then dismisses the action list dialog.
 */
package org.ralvoto.messages.activity;

import android.view.View;

import org.ralvoto.messages.xmpp.ConversationAction;

final class DeleteClickListener implements View.OnClickListener {

    final CommentListActivity activity;

    DeleteClickListener(CommentListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.modifyRevelation(ConversationAction.SHIELD, activity.getNewBody(ConversationAction.SHIELD));
        CommentListActivity.dismissActionListDialog(activity);
    }
}
