/*
 * Passes each string delivered to this StringCallback straight to the owning MessageListItem's
 * isDuplicateDecrypt check.
 */
package org.ralvoto.messages.ui;

final class TextInputListener implements StringCallback {
    final MessageListItem item;

    TextInputListener(final MessageListItem item) {
        this.item = item;
    }

    @Override
    public final void onResult(final String result) {
        this.item.isDuplicateDecrypt(result);
    }
}
