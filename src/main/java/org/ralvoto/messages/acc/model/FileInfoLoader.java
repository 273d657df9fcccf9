/*
 * Fetches a file comment's info on a background thread, using the comment body as the key for
 * XmppUtils.getFileToken. A non-null result's message becomes fileUri. Its map, when present,
 * fills the digest, size, thumbnail and file-category statusCode; a null map marks the info not
 * loaded. onUpdateFileName fires from this worker thread for any non-null result, while a null
 * result changes nothing.
 */
package org.ralvoto.messages.acc.model;

import android.text.TextUtils;

import java.util.HashMap;

import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.xmpp.MapResult;
import org.ralvoto.messages.xmpp.XmppUtils;

final class FileInfoLoader
  implements Runnable
{
  final Comment comment;

  FileInfoLoader(Comment comment)
  {
    this.comment = comment;
  }

  public final void run() {
    MapResult mapresult = XmppUtils.getFileToken(this.comment.context, this.comment.commentBody);
    if (mapresult != null) {
      this.comment.setFileUri(mapresult.getMessage());
      HashMap map = mapresult.getMap();
      if (map != null) {
        this.comment.setFileInfoLoaded(true);
        this.comment.setFileDigest((String)map.get("xmpp_dav_remote_filedigest"));
        this.comment.statusCode = MessageUtils2.getFileCategory(this.comment.fileUri);
        // An empty or missing size leaves the earlier value, 0 unless it was set before.
        if (!TextUtils.isEmpty((CharSequence)map.get("xmpp_dav_remote_filesize"))) {
          this.comment.setFileSize(Long.parseLong((String)map.get("xmpp_dav_remote_filesize")));
        }
        this.comment.setFileThumbPath((String)map.get("xmpp_dav_remote_filethumb"));
        this.comment.thumbnail = XmppUtils.decodeBase64Bitmap(this.comment.fileThumbPath);
        if (this.comment.thumbnail != null)
          this.comment.thumbnail = MessageUtils.toRoundedBitmap(this.comment.thumbnail, 10);
      }
      else
      {
        this.comment.setFileInfoLoaded(false);
      }
      if (this.comment.listener != null)
        this.comment.listener.onUpdateFileName();
    }
  }
}
