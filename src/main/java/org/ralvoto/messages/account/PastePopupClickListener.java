/*
 * Pastes clipboard contents into the message input from a popup, then closes the popup held in the
 * activity's fragmentPageManager field and sets that field to null. It follows the same steps as
 * PasteMenuClickListener, but hands the text to setInputText instead of insertAtCursor.
 */
package org.ralvoto.messages.account;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;

final class PastePopupClickListener implements View.OnClickListener {

    final InputLongClickListener longClickListener;

    PastePopupClickListener(InputLongClickListener tlcl) {
        longClickListener = tlcl;
    }

    @Override
    public final void onClick(View view) {
        if (Build.VERSION.SDK_INT > 10) {
            ClipData.Item item = AccActivity.getClipItem(longClickListener.activity);
            if (item == null) {
                // With no clip item the method returns before the popup is dismissed, so it stays
                // open.
                return;
            }
            if (!TextUtils.isEmpty(item.getText()) && !"img_ralvoto_tag".equals(item.getText())) {
                AccActivity.setInputText(longClickListener.activity, item.getText());
            }
            AccActivity.insertAttachment(longClickListener.activity, item.getUri());
        } else {
            ClipboardManager clipboard = (ClipboardManager) longClickListener.activity.context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            CharSequence text = clipboard.getText();
            if (!TextUtils.isEmpty(text)) {
                AccActivity.setInputText(longClickListener.activity, text);
            }
        }

        // The popup closed here is the one stored in fragmentPageManager, not actionPopup.
        AccActivity.dismissPopup(longClickListener.activity.fragmentPageManager);
        longClickListener.activity.fragmentPageManager = null;
    }
}
