package org.ralvoto.messages.ui;

import org.ralvoto.messages.euc.EucMessageListAdapter;
import org.ralvoto.messages.euc.OnContentChangedListener;

/**
 * The room's messages changed in the store: they are loaded again.
 */
final class EucContentChangedListener implements OnContentChangedListener {
    final EucMessageActivity activity;

    EucContentChangedListener(EucMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onContentChanged(EucMessageListAdapter adapter) {
        this.activity.refreshMessages();
    }
}
