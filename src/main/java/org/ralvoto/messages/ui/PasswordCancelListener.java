package org.ralvoto.messages.ui;

import android.view.View;

/**
 * Cancel button of the passphrase dialog (which closes itself): the same message may be
 * decrypted again at once.
 */
final class PasswordCancelListener implements View.OnClickListener {
    final MessageListItem item;

    PasswordCancelListener(final MessageListItem item) {
        this.item = item;
    }

    @Override
    public final void onClick(View widget) {
        MessageListItem.clearDecryptingSource(this.item);
    }
}
