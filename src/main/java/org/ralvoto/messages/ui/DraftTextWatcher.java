/*
 * Copies each edit of the message field into the working message, refreshes the send button, and
 * applies emoji spans again over the range just changed. onTextChanged records that range and
 * afterTextChanged uses it, which relies on the platform calling them in that order.
 */
package org.ralvoto.messages.ui;

import android.text.Editable;
import android.text.TextWatcher;

import mobi.ralvoto.emoji.EmojiManager;

final class DraftTextWatcher implements TextWatcher {

    final ComposeMessageActivity activity;
    int changeStart;
    int changeEnd;

    DraftTextWatcher(final ComposeMessageActivity activity) {
        this.activity = activity;
        changeEnd = changeStart = 0;
    }

    public final void beforeTextChanged(final CharSequence charSequence,
            final int n, final int n2, final int n3) {
    }

    public final void onTextChanged(final CharSequence str, final int start,
            final int n, final int count) {
        activity.onUserInteraction();
        // An emptied field passes null to the working message rather than an empty string.
        if ("".equals(str.toString())) {
            activity.mWorkingMessage.setText((CharSequence) null, true);
        } else {
            activity.mWorkingMessage.setText(str, true);
        }
        activity.updateSendButtonState();
        // Inserting 3 characters at offset 5 records the range 5 to 8.
        this.changeEnd = (this.changeStart = start) + count;
    }

    public final void afterTextChanged(final Editable editable) {
        EmojiManager.getInstance()
                .applySpans(editable, activity.messageEditor, changeStart, changeEnd);
    }
}
