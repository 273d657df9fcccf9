package org.ralvoto.messages.ui;

/**
 * Passes adapter callbacks to the activity. A cursor change refreshes the list without the flag
 * that LoadMoreAction sets.
 */
final class ComposeEventHandler implements AdapterCallback {
    final ComposeMessageActivity activity;

    ComposeEventHandler(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    public final void onDataSetChanged() {
        ComposeMessageActivity.onConversationDataChanged(activity);
    }

    public final void onCursorChanged() {
        ComposeMessageActivity.refreshList(activity, false);
    }
}
