/*
 * Copies the selected range of the comment input to the system clipboard. Above API level 10 it
 * uses ClipboardManager with ClipData, and the older text ClipboardManager otherwise. It then
 * detaches the input's touch listener and dismisses and clears any open text action menu.
 */
package org.ralvoto.messages.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.view.View;

final class CopyClickListener implements View.OnClickListener {

    final CommentListActivity activity;

    CopyClickListener(CommentListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        int selectionStart = activity.editText.getSelectionStart();
        int selectionEnd = activity.editText.getSelectionEnd();
        // Selection ends come back reversed when the user selects backwards; swapping keeps
        // substring from throwing, so start 7 and end 3 become the range 3 to 7.
        if (selectionStart > selectionEnd) {
            int tmp = selectionStart;
            selectionStart = selectionEnd;
            selectionEnd = tmp;
        }

        String text = "";
        // Any failure here, such as a -1 selection when the field has no cursor, leaves text
        // empty, so an empty string is copied.
        try {
            text = activity.editText.getEditableText().toString().substring(selectionStart, selectionEnd);
        } catch (Exception e) {
        }

        if (Build.VERSION.SDK_INT > 10) {
            ClipboardManager clipboard = (ClipboardManager)
                    activity.context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(null, text);
            clipboard.setPrimaryClip(clip);
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager)
                    activity.context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        }

        activity.editText.setOnTouchListener(null);
        if (activity.textActionMenu != null) {
            activity.textActionMenu.dismiss();
            CommentListActivity.clearTextActionMenu(activity);
        }
    }
}
