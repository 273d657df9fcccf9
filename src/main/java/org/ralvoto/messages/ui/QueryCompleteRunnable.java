/*
 * Adjusts the compose screen once a message list query has returned rows. It hides the picker
 * button, marks the conversation as no longer new and updates the title.
 */
package org.ralvoto.messages.ui;

import android.view.View;

final class QueryCompleteRunnable implements Runnable {
    final ComposeMessageActivity activity;
    final ConversationQueryHandler queryHandler;

    QueryCompleteRunnable(final ConversationQueryHandler queryHandler, final ComposeMessageActivity activity) {
        this.queryHandler = queryHandler;
        this.activity = activity;
    }

    public final void run() {
        if (activity.recipientsLayout != null) {
            activity.recipientsLayout.hidePickerBtn();
        }
        activity.mIsNewMessage = false;
        // With fewer than two recipients, for example one, the recipients area is hidden. With two
        // or more, its visibility is left as it was.
        if (activity.getRecipients().size() < 2) {
            activity.recipientsLayout.setVisibility(View.GONE);
        }
        activity.updateTitle(activity.getRecipients());
    }
}
