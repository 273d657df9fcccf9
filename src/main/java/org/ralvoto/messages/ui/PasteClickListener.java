package org.ralvoto.messages.ui;

import android.content.ClipData;
import android.net.Uri;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

/**
 * Pastes over the current selection, ordered so start <= end. On API 11 and later, clip text and a
 * clip URI are handled separately, so one clip can add both text and an attachment.
 */
final class PasteClickListener implements View.OnClickListener {

    final ComposeMessageActivity activity;

    PasteClickListener(final ComposeMessageActivity activity) {
        this.activity = activity;
    }

    public final void onClick(final View view) {
        int startPos = activity.messageEditor.getSelectionStart();
        int endPos = activity.messageEditor.getSelectionEnd();
        if (startPos > endPos) {
            final int t = startPos;
            startPos = endPos;
            endPos = t;
        }
        if (Build.VERSION.SDK_INT > 10) { // 新版本
            final ClipData.Item clip = activity.getClipboardItem();
            if (clip == null) {
                return;
            } else {
                // The bare image tag string is never pasted as text, so it cannot show up as a raw
                // tag.
                if (!TextUtils.isEmpty(clip.getText())
                        && !"img_ralvoto_tag".equals(clip.getText())) {
                    final Editable sourceText = activity.messageEditor.getEditableText();
                    sourceText.replace(startPos, endPos, clip.getText());
                }
                final Uri uri = clip.getUri();
                if (uri != null && !TextUtils.isEmpty(uri.toString()) && uri != null) {
                    // URIs from this app's own MMS provider are loaded as MMS; any other URI is
                    // loaded as an attachment.
                    if (uri.toString()
                            .contains("content://org.ralvoto.messages.provider.mms")) {
                        activity.addAttachmentsFromPdu(uri);
                    } else {
                        activity.attachSharedUri(uri);
                    }
                }
            }
        } else { // 旧版本
            final ClipboardManager clipboard = (ClipboardManager) activity.appContext
                    .getSystemService("clipboard");
            final Editable sourceText = activity.messageEditor.getEditableText();
            // The pre-API-11 path pastes only when the clipboard holds text.
            if (clipboard.getText() != null) {
                sourceText.replace(startPos, endPos, clipboard.getText());
            }
        }

        activity.messageEditor.setOnTouchListener(null);
        if (activity.editPopup != null) {
            activity.editPopup.dismiss();
            activity.editPopup = null;
        }
    }
}
