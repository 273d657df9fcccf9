package org.ralvoto.messages.ui;

import android.text.Editable;
import android.text.TextWatcher;

import mobi.ralvoto.emoji.EmojiManager;

/**
 * Input of the room screen: the send button follows the text, and emoji show as pictures.
 */
final class EucTextWatcher implements TextWatcher {
    final EucMessageActivity activity;
    private int changeStart;
    private int changeEnd;

    EucTextWatcher(EucMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        this.changeStart = start;
        this.changeEnd = start + count;
        this.activity.updateSendButtonState();
    }

    @Override
    public final void afterTextChanged(Editable s) {
        EmojiManager.getInstance().applySpans(s, this.activity.messageEditText, this.changeStart, this.changeEnd);
    }
}
