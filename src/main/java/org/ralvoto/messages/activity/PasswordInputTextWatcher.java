package org.ralvoto.messages.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the typed password for the check made when the pattern is complete.
 */
final class PasswordInputTextWatcher implements TextWatcher {
    final EnhancedPasswordInputActivity activity;

    PasswordInputTextWatcher(EnhancedPasswordInputActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        activity.pendingPassword = s.toString();
    }
}
