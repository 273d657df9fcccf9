package org.ralvoto.messages.ui;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Pull to refresh of the room list: the page before the oldest message shown is loaded too.
 */
final class EucRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final EucMessageActivity activity;

    EucRefreshListener(EucMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRefresh() {
        this.activity.loadOffset -= EucMessageActivity.LOAD_ITEM_COUNT;
        this.activity.refreshMessages();
    }
}
