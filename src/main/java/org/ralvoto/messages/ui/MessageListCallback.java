package org.ralvoto.messages.ui;

/**
 * Passes adapter callbacks to the activity. A cursor change refreshes the list without the flag
 * that LoadMoreAction sets.
 */
final class MessageListCallback implements AdapterCallback {
    final ComposeMessageActivity activity;

    MessageListCallback(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    public final void onDataSetChanged() {
        activity.needsReload = true;
        activity.markReadIfFocused();
    }

    public final void onCursorChanged() {
        activity.startMsgListQuery(false);
    }
}
