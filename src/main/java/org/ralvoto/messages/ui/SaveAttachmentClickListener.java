/*
 * Saves the long-clicked private message's content. An MMS is handed to the item's handler as what
 * code 5 with its id under "msgid". Any other message has its file path resolved and passed to
 * MessageListItem.copyFileToSdcard. The popup is dismissed and cleared afterwards.
 */
package org.ralvoto.messages.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import java.io.File;

import org.ralvoto.messages.provider.MessageStore;

final class SaveAttachmentClickListener
  implements View.OnClickListener
{
    SaveAttachmentClickListener(MessageLongClickListener messageLongClickListener) {
      this.parent = messageLongClickListener;
    }

    final MessageLongClickListener parent;

    @Override
    public final void onClick(View paramView) {
      if (this.parent.item.messageItem.isMms()) {
        Message localMessage2 = new Message();
        Bundle b = new Bundle();
        b.putLong("msgid", this.parent.item.messageItem.id);
        localMessage2.what = 5;
        localMessage2.setData(b);
        this.parent.item.handler.sendMessage(localMessage2);
      } else {
        String filePath;
        // The path is the decrypted file for a decrypted secret message, otherwise the
        // MessageStore fingerprint path; the saved copy keeps that file's name.
        if ((this.parent.item.messageItem.isSecret) && (this.parent.item.messageItem.hasDecryptedContent()))
          filePath = this.parent.item.messageItem.getDecryptFilePath();
        else
          filePath = MessageStore.getInstance(this.parent.item.getContext()).getFingerprint(this.parent.item.messageItem.id);
        File localFile2 = new File(filePath);
        this.parent.item.copyFileToSdcard(filePath, localFile2.getName());
      }

      if (this.parent.item.popupMenu != null) {
        this.parent.item.popupMenu.dismiss();
        this.parent.item.popupMenu = null;
      }
    }

}
