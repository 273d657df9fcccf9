package org.ralvoto.messages.ui;

import android.view.View;
import android.widget.EditText;

/**
 * Click handler that passes the trimmed editor text to isDuplicateDecrypt.
 */
final class SubmitTextClickListener implements View.OnClickListener {
    final MessageListItem item;
    final EditText editor;

    SubmitTextClickListener(final MessageListItem item, final EditText text) {
        this.item = item;
        this.editor = text;
    }

    @Override
    public final void onClick(View widget) {
        // The text is trimmed, so leading and trailing spaces in the password are never passed on.
        final String password = this.editor.getText().toString().trim();
        this.item.isDuplicateDecrypt(password);
    }
}
