/*
 * Runnable wrapper that calls the list item's updateFromView each time it runs.
 */
package org.ralvoto.messages.adapter;

final class LayoutUpdateRunnable implements Runnable {

    LayoutUpdateRunnable(ConversationListItem item) {
        owner = item;
    }

    final ConversationListItem owner;

    @Override
    public final void run() {
        owner.updateFromView();
    }
}
