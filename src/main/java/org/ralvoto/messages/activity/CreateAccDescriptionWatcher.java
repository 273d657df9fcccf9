/*
 * Keeps CreateAccActivity's announcement field and accountInfo in step, reverting edits while
 * editing is locked and capping the text at 300 characters.
 */
package org.ralvoto.messages.activity;

import android.text.Editable;
import android.text.TextWatcher;

final class CreateAccDescriptionWatcher implements TextWatcher {
    final CreateAccActivity activity;

    CreateAccDescriptionWatcher(final CreateAccActivity createAccActivity) {
        this.activity = createAccActivity;
    }

    @Override
    public final void afterTextChanged(final Editable s) {
        // When locked, any change is put back to the stored localPath. That setText calls this
        // watcher again, which stops once the texts match. A null stored value leaves the edit as
        // it is.
        if (this.activity.isEdit && !this.activity.isEditEnabled) {
            final String announcement = this.activity.accountInfo.getLocalPath();
            if ((announcement != null) && !s.toString().equals(announcement)) {
                this.activity.announcementEdit.setText(this.activity.accountInfo.getLocalPath());
            }
        } else {
            // Longer text is cut, so 305 pasted characters become the first 300. setText reruns
            // this watcher with 300 characters, and that pass stores them in both localPath and
            // thumbUrl.
            if (s.toString().length() > 300) {
                this.activity.announcementEdit.setText(s.subSequence(0, 300));
                this.activity.announcementEdit.setSelection(this.activity.announcementEdit.getText().length());
            } else {
                this.activity.accountInfo.setLocalPath(s.toString());
                this.activity.accountInfo.setThumbUrl(s.toString());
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
