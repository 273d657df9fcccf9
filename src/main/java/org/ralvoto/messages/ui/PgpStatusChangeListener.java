package org.ralvoto.messages.ui;

/**
 * Gets the passphrase confirmed in the enhanced password screen and retries the decryption.
 */
final class PgpStatusChangeListener implements StringCallback {
    final MessageListItem item;

    PgpStatusChangeListener(final MessageListItem item) {
        this.item = item;
    }

    @Override
    public final void onResult(final String result) {
        // The result is passed on untrimmed, unlike PasswordConfirmListener.
        MessageListItem.afterEnterPass(this.item, result);
    }
}
