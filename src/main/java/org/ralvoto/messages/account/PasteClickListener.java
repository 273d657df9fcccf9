/*
 * Pastes clipboard contents over the current selection of the message input, then closes the edit
 * popup. On API levels above 10 it reads a ClipData item from the activity. It pastes the item's
 * text unless that text is the image marker string, and always passes the item's URI to
 * insertAttachment. On older levels only plain text from the legacy ClipboardManager is used.
 */
package org.ralvoto.messages.account;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;

final class PasteClickListener implements View.OnClickListener {

    final AccActivity activity;

    PasteClickListener(AccActivity as) {
        activity = as;
    }

    @Override
    public final void onClick(View view) {
        int start = activity.messageInput.getSelectionStart();
        int end = activity.messageInput.getSelectionEnd();
        // The selection start can lie after its end when text was selected backwards. The two are
        // swapped so replace gets them in order; for example, start 8 and end 3 become the range 3
        // to 8.
        if (start > end) {
            int tmp = start;
            start = end;
            end = tmp;
        }
        if (Build.VERSION.SDK_INT > 10) {
            ClipData.Item item = AccActivity.getClipItem(activity);
            if (item == null) {
                // With no clip item the method returns early, so the touch listener and the edit
                // popup are left as they are.
                return;
            }
            // The marker string stands for an image clip, so it is not pasted as text, while its
            // URI is still handed to insertAttachment below.
            if (!TextUtils.isEmpty(item.getText()) && !"img_ralvoto_tag".equals(item.getText())) {
                activity.messageInput.getEditableText().replace(start, end, item.getText());
            }
            AccActivity.insertAttachment(activity, item.getUri());
        } else {
            ClipboardManager clipboard = (ClipboardManager) activity.context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            CharSequence text = clipboard.getText();
            if (text != null) {
                activity.messageInput.getEditableText().replace(start, end, text);
            }
        }
        // Removes the touch listener that SelectAllClickListener puts on the input.
        activity.messageInput.setOnTouchListener(null);
        if (activity.editPopup != null) {
            activity.editPopup.dismiss();
            AccActivity.clearEditPopup(activity);
        }

    }
}
