package org.ralvoto.messages.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Build;
import android.text.Editable;
import android.view.View;

final class CopyClickListener implements View.OnClickListener {

    final ComposeMessageActivity activity;

    CopyClickListener(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    /**
     * Copies the selection, ordered so start <= end. If reading the selection fails, the exception
     * is swallowed and an empty string goes to the clipboard.
     */
    public final void onClick(View view) {
        int startSelection = activity.messageEditor.getSelectionStart();
        int endSelection = activity.messageEditor.getSelectionEnd();
        if (startSelection > endSelection) {
            final int temp = startSelection;
            startSelection = endSelection;
            endSelection = temp;
        }
        String text = "";
        String string = null;
        try {
            final Editable sourceText = activity.messageEditor.getEditableText();
            string = sourceText.toString();
            text = string.substring(startSelection, endSelection);
        } catch (Exception e) {
        }
        if (Build.VERSION.SDK_INT > 10) { // 新版本
            ((ClipboardManager) activity.appContext
                    .getSystemService("clipboard"))
                    .setPrimaryClip(ClipData.newPlainText(null, text));
        } else { // 旧版本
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
