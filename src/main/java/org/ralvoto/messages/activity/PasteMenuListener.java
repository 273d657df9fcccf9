/*
 * Click handler that inserts clipboard text at the input's cursor through insertAtCursor, then
 * dismisses the copy menu and nulls its reference. Above API level 10 the item comes from
 * getClipboardItem and is skipped when empty or equal to the "img_ralvoto_tag" marker. The legacy
 * path inserts any non-empty clipboard text.
 */
package org.ralvoto.messages.activity;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;

final class PasteMenuListener implements View.OnClickListener {

    final EditLongClickListener parent;

    PasteMenuListener(EditLongClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(View v) {
        if (Build.VERSION.SDK_INT > 10) {
            ClipData.Item item = CommentListActivity.getClipboardItem(parent.activity);
            if (item == null) {
                // A null item returns at once, so the copy menu is left open and its reference
                // kept.
                return;
            }

            if (!TextUtils.isEmpty(item.getText()) && !"img_ralvoto_tag".equals(item.getText())) {
                CommentListActivity.insertAtCursor(parent.activity, item.getText());
            }

            item.getUri();
            CommentListActivity.doNothing();
        } else {
            ClipboardManager clipboard = (ClipboardManager)
                    parent.activity.context.getSystemService(Context.CLIPBOARD_SERVICE);
            CharSequence text = clipboard.getText();
            if (!TextUtils.isEmpty(text)) {
                CommentListActivity.insertAtCursor(parent.activity, text);
            }
        }
        CommentListActivity.dismissPopup(parent.activity.copyMenu);
        parent.activity.copyMenu = null;
    }
}
