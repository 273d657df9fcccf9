/*
 * Runnable that marks the list item pressed and refreshes its drawable state, but only when
 * touchState is still 0 at the moment it runs.
 */
package org.ralvoto.messages.adapter;

final class LongPressRunnable implements Runnable {

    LongPressRunnable(ConversationListItem item) {
        owner = item;
    }

    final ConversationListItem owner;

    @Override
    public final void run() {
        if (owner.touchState == 0) {
            owner.touchState = 1;
            owner.setPressed(true);
            owner.refreshDrawableState();
        }
    }
}
