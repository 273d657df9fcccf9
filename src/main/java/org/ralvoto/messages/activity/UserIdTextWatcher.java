/*
 * Enables the Next button only when both the watched field and emailView hold text. Either way,
 * the button keeps the em_next label and nextClickListener.
 */
package org.ralvoto.messages.activity;

import android.text.Editable;
import android.text.TextWatcher;

import org.ralvoto.messages7.R;

final class UserIdTextWatcher implements TextWatcher {
    final MyKeysUserIdActivity activity;

    UserIdTextWatcher(MyKeysUserIdActivity myKeysUserIdActivity) {
        this.activity = myKeysUserIdActivity;
    }

    @Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Example: typing "Ann" while emailView is empty keeps the button disabled. Once both are
        // non-empty, it is enabled. The check runs only when the watched field changes.
        if (s.length() <= 0 || this.activity.emailView.getText().length() <= 0) {
            this.activity.enableRightButton(false, this.activity.getResources().getString(R.string.em_next), this.activity.nextClickListener);
        } else {
            this.activity.enableRightButton(true, this.activity.getResources().getString(R.string.em_next), this.activity.nextClickListener);
        }
    }

    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public final void afterTextChanged(Editable s) {
    }
}
