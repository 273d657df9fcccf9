package org.ralvoto.messages.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Build;
import android.text.Editable;
import android.view.View;

final class CutClickListener implements View.OnClickListener {

    final ComposeMessageActivity activity;

    CutClickListener(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    /**
     * The selection ends are swapped when reversed, because subSequence and delete need start <=
     * end.
     */
    public final void onClick(View view) {
        int start = activity.messageEditor.getSelectionStart();
        int end = activity.messageEditor.getSelectionEnd();
        if (start > end) {
            int t = start;
            start = end;
            end = t;
        }
        Editable editableText = activity.messageEditor.getEditableText();
        String text = editableText.subSequence(start, end).toString();
        editableText.delete(start, end);
        // From API 11 on, ClipData is used; older releases fall back to the text-only clipboard.
        // The touch listener and popup are cleared afterwards in both cases.
        if (Build.VERSION.SDK_INT > 10) {
            ((ClipboardManager) activity.appContext
                    .getSystemService("clipboard"))
                    .setPrimaryClip(ClipData.newPlainText(null, text));

        } else {
            ((android.text.ClipboardManager) activity.appContext
                    .getSystemService("clipboard")).setText(text);
        }
        activity.messageEditor.setOnTouchListener(null);
        if (activity.editPopup != null) {
            activity.editPopup.dismiss();
            activity.editPopup = null;
        }
    }
}
