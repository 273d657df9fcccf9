/*
 * Copies a long-pressed message to the clipboard, then closes the item's popup menu. It works like
 * CopyMessageClickListener, except that mmsStatus 5 also takes the file-URI path. An MMS message
 * is copied as its URI plus raw body. Messages with status 2 to 5 are copied as a file URI built
 * from a decrypted or stored path. The rest are copied as plain text. Platforms at API 10 or below
 * use the legacy text clipboard.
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

final class CopyMessageOrUriClickListener implements View.OnClickListener {
    final MessageLongClickListener host;

    CopyMessageOrUriClickListener(final MessageLongClickListener holder) {
        this.host = holder;
    }

    @Override
    public final void onClick(View widget) {
        // Above API 10 ClipData is available; otherwise the legacy android.text.ClipboardManager
        // branch below copies text only.
        if (Build.VERSION.SDK_INT > 10) {
        final ClipboardManager clipboard = (ClipboardManager) this.host.item.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (this.host.item.messageItem.isMms()) {
            final Uri mmsUri = this.host.item.messageItem.uri;
            // The three MIME types let a paste target read this item either as text or as a URI.
            clipboard.setPrimaryClip(new ClipData("Uri", new String[] { "text/plain", "text/vnd.android.intent", "text/uri-list" }, new ClipData.Item(this.host.item.messageItem.rawBody, null, mmsUri)));
        }
        else if (this.host.item.messageItem.mmsStatus == 2 || this.host.item.messageItem.mmsStatus == 3 || this.host.item.messageItem.mmsStatus == 4 || this.host.item.messageItem.mmsStatus == 5) {
            final String filePath;
            if (this.host.item.messageItem.isSecret && this.host.item.messageItem.hasDecryptedContent()) {
                // The decrypted file is used only when the message is secret and already
                // decrypted; otherwise MessageStore maps the message id to a path.
                filePath = this.host.item.messageItem.getDecryptFilePath();
            }
            else {
                filePath = MessageStore.getInstance(this.host.item.getContext()).getFingerprint(this.host.item.messageItem.id);
            }
            final Uri fragmentUri = Uri.fromFile(new File(filePath));
            clipboard.setPrimaryClip(ClipData.newUri(this.host.item.getContext().getContentResolver(), "Uri", fragmentUri));
        }
        else {
            ClipData clip = null;
            if (this.host.item.messageItem.isSecret && this.host.item.messageItem.hasDecryptedContent()) {
                clip = ClipData.newPlainText(null, this.host.item.messageItem.getDecryptedBody());
            } else {
                clip = ClipData.newPlainText(null, this.host.item.messageItem.rawBody);
            }
            clipboard.setPrimaryClip(clip);
        }
        } else {
            String clip = null;
            // On old platforms no URI can be copied, so every message falls back to its decrypted
            // or raw body text.
            if (this.host.item.messageItem.isSecret && this.host.item.messageItem.hasDecryptedContent()) {
                clip = this.host.item.messageItem.getDecryptedBody();
            } else {
                clip = this.host.item.messageItem.rawBody;
            }
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) this.host.item.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(clip);
        }
        // Nulling popupMenu after dismiss keeps other listeners from dismissing the same menu
        // twice.
        if (this.host.item.popupMenu != null) {
            this.host.item.popupMenu.dismiss();
            this.host.item.popupMenu = null;
        }
    }
}
