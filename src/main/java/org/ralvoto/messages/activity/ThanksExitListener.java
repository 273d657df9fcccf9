package org.ralvoto.messages.activity;

import android.view.View;

import org.ralvoto.messages.MmsApp;

final class ThanksExitListener implements View.OnClickListener {

    ThanksExitListener(final GuideThanksActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        MmsApp.getInstance().finishActivities();
    }

    final GuideThanksActivity activity;
}
