/*
 * Click handler that sends a DELETE modification for the revelation through modifyRevelation,
 * using the body getNewBody builds for DELETE, then dismisses the action list dialog.
 */
package org.ralvoto.messages.activity;

import android.view.View;

import org.ralvoto.messages.xmpp.ConversationAction;

final class CopyClickListener2 implements View.OnClickListener {

    final CommentListActivity activity;

    CopyClickListener2(CommentListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.modifyRevelation(ConversationAction.DELETE, activity.getNewBody(ConversationAction.DELETE));
        CommentListActivity.dismissActionListDialog(activity);
    }
}
