/*
 * Click handler that calls the activity's copyRevelation and then dismisses the action list
 * dialog; all other work happens in those two methods.
 */
package org.ralvoto.messages.activity;

import android.view.View;

final class CopyRevelationClickListener implements View.OnClickListener {

    final CommentListActivity activity;

    CopyRevelationClickListener(CommentListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.copyRevelation();
        CommentListActivity.dismissActionListDialog(activity);
    }
}
