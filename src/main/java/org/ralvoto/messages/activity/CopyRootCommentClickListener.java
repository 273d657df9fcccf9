/*
 * Click handler that passes the root comment text held in revelationBody to
 * MessageUtils.shareText, then dismisses the action list dialog; LoadRootCommentTask fills
 * revelationBody.
 */
package org.ralvoto.messages.activity;

import android.view.View;

import org.ralvoto.messages.util.MessageUtils;

final class CopyRootCommentClickListener implements View.OnClickListener {

    final CommentListActivity activity;

    CopyRootCommentClickListener(CommentListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        MessageUtils.shareText(activity.context, activity.revelationBody);
        CommentListActivity.dismissActionListDialog(activity);
    }
}
