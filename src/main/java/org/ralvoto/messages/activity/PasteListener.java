/*
 * Pastes clipboard text over the current selection of the comment input, or at the cursor when
 * nothing is selected. It then removes the input's touch listener and dismisses and clears the
 * text action menu. Above API level 10 the item comes from getClipboardItem and is skipped when
 * empty or equal to the "img_ralvoto_tag" marker. Otherwise the legacy clipboard text is used
 * directly.
 */
package org.ralvoto.messages.activity;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

final class PasteListener implements View.OnClickListener {

    final CommentListActivity activity;

    PasteListener(CommentListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        int selectionStart = activity.editText.getSelectionStart();
        int selectionEnd = activity.editText.getSelectionEnd();
        // Ordering the ends lets replace handle backward selections: ends 6 and 2 replace the
        // range 2 to 6, and equal ends simply insert at that offset.
        if (selectionStart > selectionEnd) {
            int tmp = selectionStart;
            selectionStart = selectionEnd;
            selectionEnd = tmp;
        }

        if (Build.VERSION.SDK_INT > 10) {
            ClipData.Item item = CommentListActivity.getClipboardItem(activity);
            if (item == null) {
                // A null item returns at once, leaving the touch listener and the text action menu
                // in place.
                return;
            }

            if (!TextUtils.isEmpty(item.getText()) && !"img_ralvoto_tag".equals(item.getText())) {
                Editable editable = activity.editText.getEditableText();
                editable.replace(selectionStart, selectionEnd, item.getText());
            }

            item.getUri();
            CommentListActivity.doNothing();
        } else {
            ClipboardManager clipboard = (ClipboardManager)
                    activity.context.getSystemService(Context.CLIPBOARD_SERVICE);
            CharSequence text = clipboard.getText();
            Editable editable = activity.editText.getEditableText();
            editable.replace(selectionStart, selectionEnd, text);
        }

        activity.editText.setOnTouchListener(null);
        if (activity.textActionMenu != null) {
            activity.textActionMenu.dismiss();
            CommentListActivity.clearTextActionMenu(activity);
        }
    }
}
