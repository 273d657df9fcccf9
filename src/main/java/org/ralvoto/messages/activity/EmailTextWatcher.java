/*
 * Text watcher that re-evaluates the next button after each edit: the button is enabled only when
 * the watched field and the activity's name field both hold text, and disabled otherwise, always
 * keeping the same label and click listener.
 */
package org.ralvoto.messages.activity;

import android.text.Editable;
import android.text.TextWatcher;

import org.ralvoto.messages7.R;

/**
 * 输入变化时，两个输入框都非空才启用下一步按钮
 */
final class EmailTextWatcher implements TextWatcher {
    EmailTextWatcher(MyKeysUserIdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable arg0) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // s is the watched field's new text, so an empty name field keeps the button disabled even
        // while this field has text.
        if (s.length() > 0 && activity.nameView.getText().length() > 0) {
            activity.enableRightButton(
                    true,
                    activity.getResources().getString(R.string.em_next),
                    activity.nextClickListener);

        } else {
            activity.enableRightButton(
                    false,
                    activity.getResources().getString(R.string.em_next),
                    activity.nextClickListener);
        }

    }

    final MyKeysUserIdActivity activity;
}
