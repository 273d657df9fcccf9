/*
 * Keeps CreateAccActivity's subject field and accountInfo's to value in step, reverting edits
 * while editing is locked and capping the text at 50 characters.
 */
package org.ralvoto.messages.activity;

import android.text.Editable;
import android.text.TextWatcher;

final class CreateAccNameWatcher implements TextWatcher {
    final CreateAccActivity activity;

    CreateAccNameWatcher(final CreateAccActivity createAccActivity) {
        this.activity = createAccActivity;
    }

    @Override
    public final void afterTextChanged(final Editable s) {
        // When locked, changes are put back to the stored value; a null stored value leaves the
        // edit alone.
        if (this.activity.isEdit && !this.activity.isEditEnabled) {
            final String subject = this.activity.accountInfo.getTo();
            if ((subject != null) && !s.toString().equals(subject)) {
                this.activity.subjectEdit.setText(this.activity.accountInfo.getTo());
            }
        } else {
            // A 52-character paste becomes its first 50 characters. setText reruns this watcher,
            // and that second pass stores the 50 characters with setTo.
            if (s.toString().length() > 50) {
                this.activity.subjectEdit.setText(s.subSequence(0, 50));
                this.activity.subjectEdit.setSelection(this.activity.subjectEdit.getText().length());
            } else {
                this.activity.accountInfo.setTo(s.toString());
            }
        }
    }

    @Override
    public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

    }

    @Override
    public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

    }
}
