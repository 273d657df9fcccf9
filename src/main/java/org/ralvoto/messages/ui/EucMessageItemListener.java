package org.ralvoto.messages.ui;

/**
 * A message of the room list changed after it was shown: the list is redrawn.
 */
final class EucMessageItemListener implements MessageItemListener {
    final EucMessageActivity activity;
    final EucMessageActivity target;

    EucMessageItemListener(EucMessageActivity activity, EucMessageActivity target) {
        this.activity = activity;
        this.target = target;
    }

    @Override
    public final void onItemUpdated(MessageItem item) {
        if (!this.target.isFinishing()) {
            this.activity.mMsgListAdapter.notifyDataSetChanged();
        }
    }
}
