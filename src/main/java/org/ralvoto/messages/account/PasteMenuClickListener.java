/*
 * Pastes clipboard contents at the cursor from the long-press action popup, then closes that popup
 * and clears the activity's reference to it. It follows the same API-level split as
 * PasteClickListener. Here the text is inserted through insertAtCursor instead of replacing a
 * selection. On old API levels empty text is skipped as well as null.
 */
package org.ralvoto.messages.account;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;

final class PasteMenuClickListener implements View.OnClickListener {

    final InputLongClickListener longClickListener;

    PasteMenuClickListener(InputLongClickListener tlcl) {
        longClickListener = tlcl;
    }

    @Override
    public final void onClick(View view) {
        if (Build.VERSION.SDK_INT > 10) {
            ClipData.Item item = AccActivity.getClipItem(longClickListener.activity);
            // Returning here leaves the action popup open, because the dismissal below is skipped.
            if (item == null) {
                return;
            }
            if (!TextUtils.isEmpty(item.getText()) && !"img_ralvoto_tag".equals(item.getText())) {
                AccActivity.insertAtCursor(longClickListener.activity, item.getText());
            }

            // The URI is passed on even when the text was empty or was the image marker.
            AccActivity.insertAttachment(longClickListener.activity, item.getUri());

        } else {
            ClipboardManager clipboard = (ClipboardManager) longClickListener.activity.context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            CharSequence text = clipboard.getText();
            if (!TextUtils.isEmpty(text)) {
                AccActivity.insertAtCursor(longClickListener.activity, text);
            }
        }
        
        AccActivity.dismissPopup(longClickListener.activity.actionPopup);
        // The field is cleared after dismissing, so later code does not find the closed popup.
        longClickListener.activity.actionPopup = null;
    }
}
