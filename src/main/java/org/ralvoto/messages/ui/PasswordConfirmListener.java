package org.ralvoto.messages.ui;

import android.view.View;
import android.widget.EditText;

/**
 * OK button of the passphrase dialog: caches the trimmed passphrase and retries the decryption.
 */
final class PasswordConfirmListener implements View.OnClickListener {
    final MessageListItem item;
    final EditText editor;

    PasswordConfirmListener(final MessageListItem item, final EditText text) {
        this.item = item;
        this.editor = text;
    }

    @Override
    public final void onClick(View widget) {
        // The text is trimmed, so leading and trailing spaces in the password are never passed on.
        final String password = this.editor.getText().toString().trim();
        MessageListItem.afterEnterPass(this.item, password);
    }
}
