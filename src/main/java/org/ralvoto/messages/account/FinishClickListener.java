/*
 * Closes the AccPersonalActivity it was built with when the view is clicked.
 */
package org.ralvoto.messages.account;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {

    final AccPersonalActivity activity;

    FinishClickListener(AccPersonalActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
