/*
 * Handles the copy entry of the two-item popup and chooses what to copy from the kind of message.
 * On API 11 and later, an MMS goes to the clipboard as its raw body plus uri. A message whose
 * mmsStatus is none of 2, 3 or 4 goes as plain text, and one with such a status goes as a file
 * uri. Older releases get plain text through the legacy clipboard, and in every case the popup is
 * dismissed and its reference cleared afterwards.
 */
package org.ralvoto.messages.ui;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import java.io.File;

import org.ralvoto.messages.provider.MessageStore;

final class CopyOrMoreClickListener
  implements View.OnClickListener
{
    CopyOrMoreClickListener(MessageLongClickListener messageLongClickListener) {
      this.parent = messageLongClickListener;
    }

    final MessageLongClickListener parent;

    @Override
    @SuppressLint("NewApi")
    public final void onClick(View paramView) {
      if (Build.VERSION.SDK_INT > 10) {
        ClipboardManager clip = (ClipboardManager)this.parent.item.getContext().getSystemService("clipboard");
        Uri uri;
        if (this.parent.item.messageItem.isMms()) {
          uri = this.parent.item.messageItem.uri;
          clip.setPrimaryClip(new ClipData("Uri", new String[] { "text/plain", "text/vnd.android.intent", "text/uri-list" }, new ClipData.Item(this.parent.item.messageItem.rawBody, null, uri)));
        } else if ((this.parent.item.messageItem.mmsStatus != 2) && (this.parent.item.messageItem.mmsStatus != 3) && (this.parent.item.messageItem.mmsStatus != 4)) {
          String body;
          // The decrypted body is used only when the message is secret and its decrypted content
          // exists; otherwise the stored raw body is copied.
          if ((this.parent.item.messageItem.isSecret) && (this.parent.item.messageItem.hasDecryptedContent()))
            body = this.parent.item.messageItem.getDecryptedBody();
          else {
            body = this.parent.item.messageItem.rawBody;
          }
          // The clip is created with a null label and holds just the chosen text.
          clip.setPrimaryClip(ClipData.newPlainText(null, body));
        } else {
          String filePath;
          // This is the same path choice as in CopyMenuClickListener: the decrypted file for a
          // decrypted secret message, else the MessageStore fingerprint path for the id.
          if ((this.parent.item.messageItem.isSecret) && (this.parent.item.messageItem.hasDecryptedContent()))
            filePath = this.parent.item.messageItem.getDecryptFilePath();
          else {
            filePath = MessageStore.getInstance(this.parent.item.getContext()).getFingerprint(this.parent.item.messageItem.id);
          }
          File file = new File(filePath);
          uri = Uri.fromFile(file);
          clip.setPrimaryClip(ClipData.newUri(this.parent.item.getContext().getContentResolver(), "Uri", uri));
        }
      } else {
        String body;
          // Before API 11 only text can be copied, so the MMS and file cases both fall back to the
          // body text here.
          if ((this.parent.item.messageItem.isSecret) && (this.parent.item.messageItem.hasDecryptedContent()))
            body = this.parent.item.messageItem.getDecryptedBody();
          else
            body = this.parent.item.messageItem.rawBody;

          android.text.ClipboardManager clip = (android.text.ClipboardManager)this.parent.item.getContext().getSystemService("clipboard");
          clip.setText(body);
      }

      // Closing and dropping the popup lets the next long click rebuild it.
      if (this.parent.item.popupMenu != null) {
        this.parent.item.popupMenu.dismiss();
        this.parent.item.popupMenu = null;
      }
    }

}
