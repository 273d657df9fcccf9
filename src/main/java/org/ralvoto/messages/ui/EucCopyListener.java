package org.ralvoto.messages.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

/**
 * Copy of the room screen's edit popup: the selected text, or all of it, goes to the clipboard.
 */
final class EucCopyListener implements View.OnClickListener {
    final EucMessageActivity activity;

    EucCopyListener(EucMessageActivity activity) {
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
        String text = this.activity.messageEditText.getText().toString();
        String copied = start == end ? text : text.substring(start, end);
        ((ClipboardManager) this.activity.context.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText(null, copied));
        EucMessageActivity.dismissPopupWindow(this.activity.cutCopyPastePopup);
        EucMessageActivity.clearEditActionPopup(this.activity);
    }
}
