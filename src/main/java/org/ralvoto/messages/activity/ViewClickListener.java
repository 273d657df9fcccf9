package org.ralvoto.messages.activity;

import android.view.View;

/**
 * The bottom bar of the About screen opens the user feedback page.
 */
final class ViewClickListener implements View.OnClickListener {
    final AboutActivity activity;

    ViewClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        AboutActivity.openUserFeedback(activity);
    }
}
