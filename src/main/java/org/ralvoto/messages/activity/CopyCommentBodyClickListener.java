/*
 * Click handler that passes the selected comment's body to MessageUtils.shareText with the
 * activity context, then dismisses the action list dialog; selectedComment must be non-null when
 * clicked.
 */
package org.ralvoto.messages.activity;

import android.view.View;

import org.ralvoto.messages.util.MessageUtils;

final class CopyCommentBodyClickListener implements View.OnClickListener {

    final CommentListActivity activity;

    CopyCommentBodyClickListener(CommentListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        MessageUtils.shareText(activity.context, activity.selectedComment.commentBody);
        CommentListActivity.dismissActionListDialog(activity);
    }
}
