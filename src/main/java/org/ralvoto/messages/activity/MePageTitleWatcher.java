/*
 * Writes each new text into profile.subject and shows it in nameView, the same as
 * MePageNameWatcher does; the before and after callbacks are empty.
 */
package org.ralvoto.messages.activity;

import android.text.Editable;
import android.text.TextWatcher;

final class MePageTitleWatcher implements TextWatcher {
    final MePageActivity activity;

    MePageTitleWatcher(MePageActivity mePageActivity) {
        activity = mePageActivity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
    }

    @Override
    public final void onTextChanged(CharSequence charsequence, int i, int j, int k) {
        // toString copies the current text, so later edits to the buffer don't change the stored
        // subject.
        activity.profile.subject = charsequence.toString();
        activity.nameView.setText(activity.profile.subject);
    }
}
