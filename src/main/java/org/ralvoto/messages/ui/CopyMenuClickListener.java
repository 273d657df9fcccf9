/*
 * Handles the copy entry of the three-item popup for private messages. It puts the message on the
 * clipboard and then closes the popup. On API 11 and later, an MMS is copied as ClipData holding
 * its raw body and its uri, and any other message is copied as a file uri built from a local path.
 * On older releases only body text is copied, through the legacy text clipboard.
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

final class CopyMenuClickListener
  implements View.OnClickListener
{
    CopyMenuClickListener(MessageLongClickListener messageLongClickListener) {
      this.parent = messageLongClickListener;
    }

    final MessageLongClickListener parent;

    @Override
    @SuppressLint("NewApi")
    public final void onClick(View paramView) {
      // API 11 is where android.content.ClipboardManager and ClipData exist; older devices must
      // use the android.text clipboard further down.
      if (Build.VERSION.SDK_INT > 10) {
        ClipboardManager clip = (ClipboardManager)this.parent.item.getContext().getSystemService("clipboard");
        String filePath;
        if (this.parent.item.messageItem.isMms()) {
          Uri uri = this.parent.item.messageItem.uri;
          // A single item carries both the raw body text and the message uri, tagged with plain
          // text, intent and uri-list MIME types, so a paste target can take whichever form it
          // accepts.
          clip.setPrimaryClip(new ClipData("Uri", new String[] { "text/plain", "text/vnd.android.intent", "text/uri-list" }, new ClipData.Item(this.parent.item.messageItem.rawBody, null, uri)));
        } else {
          // A secret message whose decrypted content exists is copied from its decrypted file;
          // otherwise the path comes from MessageStore.getFingerprint for the message id.
          if ((this.parent.item.messageItem.isSecret) && (this.parent.item.messageItem.hasDecryptedContent()))
            filePath = this.parent.item.messageItem.getDecryptFilePath();
          else {
            filePath = MessageStore.getInstance(this.parent.item.getContext()).getFingerprint(this.parent.item.messageItem.id);
          }
          File file = new File(filePath);
          // Uri.fromFile yields a file: uri, and newUri asks the content resolver for that uri's
          // MIME type when building the clip.
          Uri uri = Uri.fromFile(file);
          clip.setPrimaryClip(ClipData.newUri(this.parent.item.getContext().getContentResolver(), "Uri", uri));
        }
      } else {
        String body;
        // The legacy path copies text only: the decrypted body when a secret message has one, the
        // raw body otherwise.
        if ((this.parent.item.messageItem.isSecret) && (this.parent.item.messageItem.hasDecryptedContent()))
          body = this.parent.item.messageItem.getDecryptedBody();
        else
          body = this.parent.item.messageItem.rawBody;

        android.text.ClipboardManager clip = (android.text.ClipboardManager)this.parent.item.getContext().getSystemService("clipboard");
        clip.setText(body);
      }

      // Clearing the reference after dismiss lets MessageLongClickListener build a fresh popup on
      // the next long press; the null check covers a popup already gone.
      if (this.parent.item.popupMenu != null) {
        this.parent.item.popupMenu.dismiss();
        this.parent.item.popupMenu = null;
      }
    }
}
