/*
 * Background task that asks XmppUtils for the file token of the revelation body and copies the
 * answer into the activity. The file name and category come from the result message. Existence,
 * size and a rounded thumbnail come from the result map. It ends by sending message 3 to the
 * shared handler; a null result sends nothing and changes no field.
 */
package org.ralvoto.messages.activity;

import android.text.TextUtils;

import java.util.HashMap;

import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.xmpp.MapResult;
import org.ralvoto.messages.xmpp.XmppUtils;

final class LoadAttachmentInfoTask implements Runnable {

    final CommentListActivity activity;

    LoadAttachmentInfoTask(CommentListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        MapResult result = XmppUtils.getFileToken(
                this.activity.context, this.activity.revelationBody
        );
        if (result != null) {
            this.activity.fileName = result.getMessage();
            this.activity.revelationType = MessageUtils2.getFileCategory(
                    this.activity.fileName
            );

            HashMap map = result.getMap();
            // A null map marks the file as missing, while fileName and revelationType have still
            // been updated above.
            if (map != null) {
                this.activity.fileExists = true;
                // An empty or absent size keeps the previous fileSize; a non-numeric one makes
                // parseLong throw out of run before message 3 is sent.
                if (!TextUtils.isEmpty((CharSequence) map.get("xmpp_dav_remote_filesize"))) {
                    this.activity.fileSize = Long.parseLong(
                            (String) map.get("xmpp_dav_remote_filesize")
                    );
                }
                this.activity.fileKey = (String) map.get("xmpp_dav_remote_filethumb");
                this.activity.thumbnailBitmap = XmppUtils.decodeBase64Bitmap(this.activity.fileKey);
                if (this.activity.thumbnailBitmap != null) {
                    this.activity.thumbnailBitmap = MessageUtils.toRoundedBitmap(
                            this.activity.thumbnailBitmap, 10
                    );
                }
            } else {
                this.activity.fileExists = false;
            }
            CommentListActivity.commentHandler.sendEmptyMessage(3);
        }
    }
}
