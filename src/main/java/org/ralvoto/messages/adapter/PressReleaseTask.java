/*
 * Runnable that clears a key list item's pressed state and then runs its click action.
 */
package org.ralvoto.messages.adapter;

final class PressReleaseTask implements Runnable {
    final PGPKeyListItem listItem;

    PressReleaseTask(PGPKeyListItem pGPKeyListItem) {
        listItem = pGPKeyListItem;
    }

    @Override
    public final void run() {
        listItem.setPressed(false);
        listItem.onItemClick();
    }
}
