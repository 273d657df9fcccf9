/*
 * Copies a long-pressed message to the system clipboard and then closes the item's popup menu. It
 * reaches the message through the host listener's list item. On newer platforms it puts one of
 * three kinds of ClipData on the clipboard. MMS messages go up as their URI plus raw body.
 * Messages whose mmsStatus is 2, 3 or 4 go up as a file URI. All others go up as plain text. Older
 * platforms fall back to the legacy text clipboard.
 */
package org.ralvoto.messages.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import org.ralvoto.messages.provider.MessageStore;

import java.io.File;

final class CopyMessageClickListener implements View.OnClickListener {
    final MessageLongClickListener host;

    CopyMessageClickListener(final MessageLongClickListener holder) {
        this.host = holder;
    }

    @Override
    public final void onClick(View widget) {
        // API levels above 10 use android.content.ClipboardManager with ClipData; level 10 and
        // below only have android.text.ClipboardManager.setText, handled in the else branch.
        if (Build.VERSION.SDK_INT > 10) {
        final ClipboardManager clipboard = (ClipboardManager) this.host.item.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (this.host.item.messageItem.isMms()) {
            final Uri mmsUri = this.host.item.messageItem.uri;
            // The clip item carries the raw body as text, no intent and the message URI,
            // advertised under three MIME types so a paste target can take either form.
            clipboard.setPrimaryClip(new ClipData("Uri", new String[] { "text/plain", "text/vnd.android.intent", "text/uri-list" }, new ClipData.Item(this.host.item.messageItem.rawBody, null, mmsUri)));
        }
        else if (this.host.item.messageItem.mmsStatus == 2 || this.host.item.messageItem.mmsStatus == 3 || this.host.item.messageItem.mmsStatus == 4) {
            final String fingerprint;
            // A secret message with decrypted content points at its decrypted file; otherwise
            // MessageStore resolves a path from the message id.
            if (this.host.item.messageItem.isSecret && this.host.item.messageItem.hasDecryptedContent()) {
                fingerprint = this.host.item.messageItem.getDecryptFilePath();
            }
            else {
                fingerprint = MessageStore.getInstance(this.host.item.getContext()).getFingerprint(this.host.item.messageItem.id);
            }
            final Uri fragmentUri = Uri.fromFile(new File(fingerprint));
            // newUri asks the content resolver for the URI's MIME type, so the clip's type list
            // depends on the file URI built above.
            clipboard.setPrimaryClip(ClipData.newUri(this.host.item.getContext().getContentResolver(), "Uri", fragmentUri));
        }
        else {
            ClipData clip = null;
            if (this.host.item.messageItem.isSecret && this.host.item.messageItem.hasDecryptedContent()) {
                // Secret messages copy the decrypted body when one exists, so the clipboard never
                // gets the stored raw body in that case.
                clip = ClipData.newPlainText(null, this.host.item.messageItem.getDecryptedBody());
            } else {
                clip = ClipData.newPlainText(null, this.host.item.messageItem.rawBody);
            }
            clipboard.setPrimaryClip(clip);
        }
        } else {
            String clip = null;
            if (this.host.item.messageItem.isSecret && this.host.item.messageItem.hasDecryptedContent()) {
                clip = this.host.item.messageItem.getDecryptedBody();
            } else {
                clip = this.host.item.messageItem.rawBody;
            }
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) this.host.item.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(clip);
        }
        // The menu is dismissed only after copying, and the field is nulled so later handlers see
        // it as already closed.
        if (this.host.item.popupMenu != null) {
            this.host.item.popupMenu.dismiss();
            this.host.item.popupMenu = null;
        }
    }
}
