/*
 * Click handler for a paste item that passes clipboard text to setInputText, then dismisses the
 * list menu and nulls its reference. Above API level 10 the clip item comes from getClipboardItem.
 * An empty item, or one whose text equals the "img_ralvoto_tag" marker, is not passed on.
 */
package org.ralvoto.messages.activity;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;

final class PasteClickListener implements View.OnClickListener {

    final EditLongClickListener parent;

    PasteClickListener(EditLongClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(View v) {
        if (Build.VERSION.SDK_INT > 10) {
            ClipData.Item item = CommentListActivity.getClipboardItem(parent.activity);
            // Returning here also skips the dismissal below, so the list menu stays open when the
            // clipboard has no item.
            if (item == null) {
                return;
            }

            if (!TextUtils.isEmpty(item.getText()) && !"img_ralvoto_tag".equals(item.getText())) {
                CommentListActivity.setInputText(parent.activity, item.getText());
            }

            item.getUri();
            CommentListActivity.doNothing();
        } else {
            // Legacy path: the text clipboard is read directly, and only non-empty text is passed
            // to setInputText.
            ClipboardManager clipboard = (ClipboardManager)
                    parent.activity.context.getSystemService(Context.CLIPBOARD_SERVICE);
            CharSequence text = clipboard.getText();
            if (!TextUtils.isEmpty(text)) {
                CommentListActivity.setInputText(parent.activity, text);
            }
        }
        CommentListActivity.dismissPopup(parent.activity.listMenu);
        parent.activity.listMenu = null;
    }
}
