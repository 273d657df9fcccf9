/*
 * Caps the name field at 32 characters and copies any accepted text into accountInfo's jid.
 */
package org.ralvoto.messages.activity;

import android.text.Editable;
import android.text.TextWatcher;

final class MaxLengthTextWatcher implements TextWatcher {

    final CreateAccActivity activity;

    MaxLengthTextWatcher(CreateAccActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTextChanged(CharSequence charsequence, int i, int j,
            int k) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charsequence, int i, int j,
            int k) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {

        String s = editable.toString();
        // Text longer than 32 characters is cut back to its first 32; for example, pasting 40
        // characters keeps 32. setText notifies text watchers again, so when this watcher sits on
        // nameEdit the shortened text returns through the else branch and becomes the jid.
        if (s.length() > 32) {

            activity.nameEdit.setText(editable.subSequence(0, 32));
            // Moves the cursor to the end after setText.
            activity.nameEdit.setSelection(activity.nameEdit.getText().length());

        } else {
            activity.accountInfo.setJid(editable.toString());
        }
    }

}
