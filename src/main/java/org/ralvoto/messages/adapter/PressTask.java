/*
 * Runnable that acts only while press state is 0. It then sets the state to 1, marks the item
 * pressed and fires its long-click action once.
 */
package org.ralvoto.messages.adapter;

final class PressTask implements Runnable {
    final PGPKeyListItem listItem;

    PressTask(PGPKeyListItem pGPKeyListItem) {
        listItem = pGPKeyListItem;
    }

    @Override
    public final void run() {
        if (listItem.pressState == 0) {
            listItem.pressState = 1;
            listItem.setPressed(true);
            listItem.onItemLongClick();
        }
    }
}
