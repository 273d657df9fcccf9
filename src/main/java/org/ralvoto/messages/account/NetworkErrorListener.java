package org.ralvoto.messages.account;

import android.view.View;

/**
 * Closes the personal page when the network error tip is confirmed.
 */
final class NetworkErrorListener implements View.OnClickListener {

    final AccPersonalActivity activity;

    NetworkErrorListener(AccPersonalActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
