package org.ralvoto.messages.activity;

import android.view.View;

/**
 * "Search all": looks up the keys of all contacts on the key server.
 */
final class SearchAllClickListener implements View.OnClickListener {
    final MyKeyringActivity activity;

    SearchAllClickListener(MyKeyringActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        MyKeyringActivity.startQueryAllService(activity);
    }
}
