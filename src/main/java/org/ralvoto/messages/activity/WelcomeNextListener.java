package org.ralvoto.messages.activity;

import android.content.Intent;
import android.view.View;

final class WelcomeNextListener implements View.OnClickListener {

    WelcomeNextListener(final GuideWelcomeActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        final Intent it = new Intent(
                this.activity,
                GuideRalvotoIdActivity.class);

        this.activity.startActivity(it);
        this.activity.finish();
    }

    final GuideWelcomeActivity activity;
}
