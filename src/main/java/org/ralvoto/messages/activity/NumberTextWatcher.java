/*
 * Switches MyNumberActivity's save button label as the user types. In the guide and bind_phone
 * flows an empty field shows the skip label and any text shows the yes label.
 */
package org.ralvoto.messages.activity;

import android.text.Editable;
import android.text.TextWatcher;

import org.ralvoto.messages7.R;

final class NumberTextWatcher implements TextWatcher {
    final MyNumberActivity activity;

    NumberTextWatcher(MyNumberActivity myNumberActivity) {
        this.activity = myNumberActivity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // NumberSubmitListener compares against this label to choose its skip path; other types
        // leave the label unchanged.
        if ("guide".equals(this.activity.type) || "bind_phone".equals(this.activity.type)) {
            if (charSequence == null || charSequence.length() <= 0) {
                this.activity.saveView.setText(this.activity.getResources().getString(R.string.guided_follower_skip));
            } else {
                this.activity.saveView.setText(this.activity.getResources().getString(R.string.em_yes));
            }
        }
    }
}
