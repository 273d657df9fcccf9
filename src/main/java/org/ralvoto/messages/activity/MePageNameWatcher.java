/*
 * Mirrors the edited name into the profile's subject on every text change and shows it in
 * nameView, so the displayed name follows typing; the before and after callbacks do nothing.
 */
package org.ralvoto.messages.activity;

import android.text.Editable;
import android.text.TextWatcher;

final class MePageNameWatcher implements TextWatcher {
    final MePageActivity activity;

    MePageNameWatcher(MePageActivity mePageActivity) {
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
        // The profile name (subject) takes the raw text with each keystroke.
        activity.profile.subject = charsequence.toString();
        // nameView is set from the stored subject, so after each change both hold the same string.
        activity.nameView.setText(activity.profile.subject);
    }
}
