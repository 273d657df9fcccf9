/*
 * Runnable that first clears the item's pressed state and then fires its onItemClick handler.
 */
package org.ralvoto.messages.adapter;

final class PressResetRunnable implements Runnable {

    PressResetRunnable(ConversationListItem item) {
        owner = item;
    }

    final ConversationListItem owner;

    @Override
    public final void run() {
        owner.setPressed(false);
        owner.onItemClick();
    }
}
