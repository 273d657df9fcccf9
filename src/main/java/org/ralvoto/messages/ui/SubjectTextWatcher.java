package org.ralvoto.messages.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the subject of the message being written in step with the subject editor.
 */
final class SubjectTextWatcher implements TextWatcher {
    final ComposeMessageActivity activity;

    SubjectTextWatcher(final ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        this.activity.mWorkingMessage.setSubject(s, true);
        this.activity.updateSendButtonState();
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }
}
