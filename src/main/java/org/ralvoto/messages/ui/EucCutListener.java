package org.ralvoto.messages.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.view.View;

/**
 * Cut of the room screen's edit popup: the selected text goes to the clipboard.
 */
final class EucCutListener implements View.OnClickListener {
    final EucMessageActivity activity;

    EucCutListener(EucMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        int start = this.activity.messageEditText.getSelectionStart();
        int end = this.activity.messageEditText.getSelectionEnd();
        if (start > end) {
            int t = start;
            start = end;
            end = t;
        }
        Editable text = this.activity.messageEditText.getEditableText();
        String cut = text.subSequence(start, end).toString();
        text.delete(start, end);
        ((ClipboardManager) this.activity.context.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText(null, cut));
        EucMessageActivity.dismissPopupWindow(this.activity.cutCopyPastePopup);
        EucMessageActivity.clearEditActionPopup(this.activity);
    }
}
