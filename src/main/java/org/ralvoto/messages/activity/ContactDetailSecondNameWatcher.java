/*
 * Keeps ContactDetailActivity's second name and display name in step with the second-name field as
 * the user types.
 */
package org.ralvoto.messages.activity;

import android.text.Editable;
import android.text.TextWatcher;

final class ContactDetailSecondNameWatcher implements TextWatcher {
    final ContactDetailActivity activity;

    ContactDetailSecondNameWatcher(final ContactDetailActivity contactDetailActivity) {
        this.activity = contactDetailActivity;
    }

    @Override
    public final void afterTextChanged(final Editable s) {

    }

    @Override
    public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

    }

    @Override
    public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        this.activity.contactInfo.setSecondName(s.toString());

        // Joined with a space, in the same order as the first-name watcher, so either field's
        // edit yields the same result.
        this.activity.contactInfo.displayName = (this.activity.contactInfo.getName()
                + " " + this.activity.contactInfo.getSecondName()).trim();
        // With "Ann" as the first name and this field emptied, the trimmed join shows just "Ann";
        // the contact view is then refreshed.
        this.activity.displayNameView.setText(this.activity.contactInfo.displayName);

        ContactDetailActivity.refreshContactView(this.activity);
    }
}
