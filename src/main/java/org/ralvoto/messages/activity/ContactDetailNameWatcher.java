/*
 * Keeps ContactDetailActivity's contact name and shown display name in step with the first-name
 * field as the user types.
 */
package org.ralvoto.messages.activity;

import android.text.Editable;
import android.text.TextWatcher;

final class ContactDetailNameWatcher implements TextWatcher {
    final ContactDetailActivity activity;

    ContactDetailNameWatcher(final ContactDetailActivity contactDetailActivity) {
        this.activity = contactDetailActivity;
    }

    @Override
    public final void afterTextChanged(final Editable st) {
    }

    @Override
    public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    /**
     * Runs on each edit: stores the whole field text as the name, rebuilds displayName, shows it
     * and refreshes the contact view.
     */
    @Override
    public final void onTextChanged(final CharSequence text, final int str, final int count, final int before) {
        this.activity.contactInfo.setName(text.toString());

        // The display name is the two names joined with a space, so "Ann" and "Lee" give
        // "Ann Lee".
        this.activity.contactInfo.displayName = (this.activity.contactInfo.getName() + " " + this.activity.contactInfo.getSecondName()).trim();
        // Trimming drops the joining space when one name is empty, so "Ann" with an empty second
        // name shows as "Ann".
        this.activity.displayNameView.setText(this.activity.contactInfo.displayName);

        ContactDetailActivity.refreshContactView(this.activity);
    }
}
