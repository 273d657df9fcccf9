/*
 * Forwards a click on the attached view to AboutActivity.handleTitleClick, passing the activity
 * given at construction.
 */
package org.ralvoto.messages.activity;

import android.view.View;

final class AboutClickListener implements View.OnClickListener {

    final AboutActivity activity;

    AboutClickListener(AboutActivity aboutactivity) {
        this.activity = aboutactivity;
    }

    @Override
    public final void onClick(View view) {
        AboutActivity.handleTitleClick(activity);
    }
}
