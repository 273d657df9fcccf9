package org.ralvoto.messages.ui;

import android.content.ClipData;
import android.text.TextUtils;
import android.view.View;

/**
 * Paste of the room screen's edit popup: text goes in at the cursor, a picture or file on the
 * clipboard is attached.
 */
final class EucPasteListener implements View.OnClickListener {
    final EucMessageActivity activity;

    EucPasteListener(EucMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        ClipData.Item clip = EucMessageActivity.getClipboardItem(this.activity);
        if (clip != null) {
            if (!TextUtils.isEmpty(clip.getText())) {
                EucMessageActivity.insertInputText(this.activity, clip.getText());
            }
            EucMessageActivity.attachPickedMedia(this.activity, clip.getUri());
        }
        EucMessageActivity.dismissPopupWindow(this.activity.cutCopyPastePopup);
        EucMessageActivity.clearEditActionPopup(this.activity);
    }
}
