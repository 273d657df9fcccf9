/*
 * Reacts to edits in the recipients editor. Every change counts as user interaction for the
 * activity. After each edit, and only while the editor is visible, it copies the editor's numbers
 * and e-mail flag into the working message. It then refreshes the title when the text holds a
 * space and updates the send button state.
 */
package org.ralvoto.messages.widget;

import android.text.Editable;
import android.text.TextWatcher;

import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.voice.ContactList;

final class RecipientsLayoutTextWatcher implements TextWatcher {
    final RecipientsLayout layout;

    RecipientsLayoutTextWatcher(RecipientsLayout mLayout) {
        this.layout = mLayout;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (DebugLog.enabled)
            RecipientsLayout.mylog();
        layout.activity.onUserInteraction();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (DebugLog.enabled) {
            layout.isRecipientsEditorVisible();
            RecipientsLayout.mylog();
        }

        if (layout.isRecipientsEditorVisible()) {
            if (DebugLog.enabled)
                RecipientsLayout.mylog();
            layout.activity.mWorkingMessage.setWorkingRecipients(layout.mRecipientsEditor
                    .getNumbers());
            layout.activity.mWorkingMessage.setHasEmail(layout.mRecipientsEditor
                    .containsEmail(), true);

            // Scans back from the end and stops at the first space found, so the title is
            // recomputed at most once per change and only when at least one space exists; for
            // example "123 45" matches at index 3.
            for (int i = s.length() - 1; i >= 0; i--) {
                char c = s.charAt(i);

                if (c == ' ') {
                    ContactList contacts = layout.activity.getRecipients();
                    layout.activity.updateTitle(contacts);
                    break;
                }
            }
            if (DebugLog.enabled)
                RecipientsLayout.mylog();
            layout.activity.updateSendButtonState();
        }
    }
}
