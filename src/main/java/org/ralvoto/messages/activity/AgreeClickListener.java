/*
 * Click handler that passes the activity's selectedComment, read at click time, to copyComment and
 * then dismisses the action list dialog.
 */
package org.ralvoto.messages.activity;

import android.view.View;

final class AgreeClickListener implements View.OnClickListener {

    final CommentListActivity activity;

    AgreeClickListener(CommentListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.copyComment(activity.selectedComment);
        CommentListActivity.dismissActionListDialog(activity);
    }
}
