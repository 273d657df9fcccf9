/*
 * Cuts the selected range of the comment input. The text is read, deleted from the editable and
 * put on the clipboard, through the ClipData API above API level 10 and the legacy text clipboard
 * otherwise. Afterwards the input's touch listener is removed and any open text action menu is
 * dismissed and cleared.
 */
package org.ralvoto.messages.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.view.View;

final class CutClickListener implements View.OnClickListener {

    final CommentListActivity activity;

    CutClickListener(CommentListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        int selectionStart = activity.editText.getSelectionStart();
        int selectionEnd = activity.editText.getSelectionEnd();
        // Ends are swapped because subSequence and delete need start not after end; a selection
        // dragged from 9 back to 4 becomes 4 to 9.
        if (selectionStart > selectionEnd) {
            int tmp = selectionStart;
            selectionStart = selectionEnd;
            selectionEnd = tmp;
        }

        Editable editable = activity.editText.getEditableText();
        // The text is read before delete, because once deleted the range no longer holds it.
        String text = editable.subSequence(selectionStart, selectionEnd).toString();
        editable.delete(selectionStart, selectionEnd);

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
