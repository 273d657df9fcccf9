package org.ralvoto.messages.activity;

import android.view.View;

import org.ralvoto.messages.MmsApp;

final class ShareAppExitListener implements View.OnClickListener {

    ShareAppExitListener(final GuideShareAppActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        MmsApp.getInstance().finishActivities();
    }

    final GuideShareAppActivity activity;
}
