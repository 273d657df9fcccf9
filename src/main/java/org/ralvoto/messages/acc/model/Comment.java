/*
 * Models one comment on an item, built from a JSON object or filled in by setters, and works out
 * how its body should be shown. setBodyAndLoadFile sorts the body into statusCode: 13 for plain or
 * shielded text, 12 for a geo URI, or a file category. File info comes from the local message
 * store when a full row exists. Otherwise a FileInfoLoader thread fetches it, and statusCode is 11
 * meanwhile. loadAvatar fills nickName and avatarUrl from ContactsCache, or queues the comment in
 * the static pendingByOccupant map behind one AvatarLoader per occupant. Both paths report through
 * the optional CommentListener. The commentAction string is a decimal number holding bit flags:
 * 0x10 for a file, 0x20 for shielded and 0x80 for pinned.
 */
package org.ralvoto.messages.acc.model;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.belrotor.ioslikeui.display.Logger2;
import org.ralvoto.messages.account.MessageStore;
import org.ralvoto.messages.acc.cache.ContactsCache;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.xmpp.GeoLocator;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class Comment
{
  public static String PREFIX_FILE_URI = "REVELATION_FILE_URI:";
  public static String PREFIX_FILE_NAME = "REVELATION_FILE_NAME:";
  public String commentId;
  public String nrSubComments;
  public String nrSubCompliments;
  public String occupantId;
  public String commentAction;
  public String commentBody;
  public String createTime;
  public String nickName;
  public String avatarUrl;
  Context context = null;
  /**
   * Stays -1 unless the JSON constructor reads commented_root_id; commentedId below works the same
   * way.
   */
  private int commentedRootId = -1;

  private int commentedId = -1;

  private int state = 0;
  private String pendingText = null;
  String fileUri = null;
  String fileThumbPath = null;
  Bitmap thumbnail = null;
  private String fileDigest = null;
  private String fileNameValue = null;
  private boolean fileInfoLoaded = false;
  private long fileSizeValue = 0L;
  private long timestamp;

  /**
   * Stays -1 until the JSON constructor or setBodyAndLoadFile assigns a code.
   */
  public int statusCode = -1;
  CommentListener listener = null;

  /**
   * Created lazily inside loadAvatar while holding the Comment.class lock.
   */
  public static ExecutorService singleThreadExecutor = null;
  public static ExecutorService threadPool = null;
  // Comments waiting for occupant info, keyed by occupant id
  public static HashMap pendingByOccupant = new HashMap();

  public Comment(Context context)
  {
    this.context = context;
  }

  /**
   * Keys are read in order, and the first missing or mistyped key throws a JSONException that is
   * only printed. For example, a missing "occupant_id" leaves occupantId, commentAction and both
   * counts null, and statusCode stays -1.
   */
  public Comment(Context context, JSONObject jsonObject)
  {
    this.context = context;
    try {
      this.commentBody = jsonObject.getString("comment_body");
      this.commentId = jsonObject.getString("comment_id");
      this.commentedRootId = jsonObject.getInt("commented_root_id");
      this.commentedId = jsonObject.getInt("commented_id");
      this.createTime = jsonObject.getString("create_time");
      this.occupantId = jsonObject.getString("occupant_id");
      this.commentAction = jsonObject.getString("comment_action");
      this.nrSubComments = jsonObject.getString("nr_sub_comments");
      this.nrSubCompliments = jsonObject.getString("nr_sub_compliments");
      this.statusCode = 13;
    }
    catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public final int getCommentedRootId() {
    return this.commentedRootId; }

  public final int getCommentedId() {
    return this.commentedId; }

  public final int getState() {
    return this.state; }

  public final void setState(int state) {
    this.state = state;
  }

  public final String getFileUri() {
    return this.fileUri; }

  public final void setFileUri(String fileUri) {
    this.fileUri = fileUri;
  }

  public final long getFileSize() {
    return this.fileSizeValue; }

  public final void setFileSize(long fileSize) {
    this.fileSizeValue = fileSize;
  }

  public final void setFileThumbPath(String path) {
    this.fileThumbPath = path;
  }

  public final Bitmap getThumbnail() {
    return this.thumbnail; }

  public final void setFileDigest(String fileDigest) {
    this.fileDigest = fileDigest; }

  public final String getFileName() {
    return this.fileNameValue; }

  public final void setFileName(String fileName) {
    this.fileNameValue = fileName;
  }

  public final long getTimestamp() {
    return this.timestamp; }

  public final void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public final boolean isFileInfoLoaded() {
    return this.fileInfoLoaded;
  }

  public final void setFileInfoLoaded(boolean infoLoaded) {
    this.fileInfoLoaded = infoLoaded;
  }

  /**
   * commentAction must hold a decimal integer, or Integer.parseInt throws NumberFormatException.
   * The shielded check comes first, so a shielded file comment still gets 13 and never loads file
   * info.
   */
  public final void setBodyAndLoadFile(String commentBody) {
    this.commentBody = commentBody;
    if (isShielded()) {
      Logger2.log(4, "jdoe", "--------------is shield");
      this.statusCode = 13;
      return;
    }
    if (GeoLocator.isGeoUri(this.commentBody)) {
      this.statusCode = 12;
      return;
    }

    // For example, action "16" gives 16 & 0x10 = 16, so the body is treated as a file access URL.
    // Action "48" also has 0x20 set and already returned as shielded.
    boolean hasFile = (Integer.parseInt(this.commentAction) & 0x10) != 0;
    if (hasFile) {
      // Try the local database first, fall back to fetching file info from the server
      Logger2.log(4, "jdoe", "----------------get file info from db:" + this.commentBody);
      Cursor cursor = MessageStore.getInstance(this.context).queryFileByAccessUrl(DatabaseUtils.sqlEscapeString(this.commentBody));
      if ((cursor != null) && (cursor.moveToFirst())) {
        Logger2.log(4, "jdoe", "------queryed data:" + cursor.getString(0) + ":" + cursor.getString(1) + ":" + cursor.getString(2));
        // The cached row is used only when columns 0, 1 and 3 are non-empty and the size in column
        // 2 is positive. Any gap falls through to the network fetch.
        if ((!TextUtils.isEmpty(cursor.getString(0))) && (!TextUtils.isEmpty(cursor.getString(1))) && (!TextUtils.isEmpty(cursor.getString(3))) && (cursor.getLong(2) > 0L)) {
          this.fileUri = cursor.getString(0);
          this.fileDigest = cursor.getString(1);
          this.fileSizeValue = Long.parseLong(cursor.getString(2));
          this.fileThumbPath = cursor.getString(3);
          this.fileInfoLoaded = true;
          this.statusCode = MessageUtils2.getFileCategory(this.fileUri);
          // The thumb column holds Base64 image data, which is decoded here. When decoding yields
          // null, thumbnail stays null and is not rounded.
          this.thumbnail = XmppUtils.decodeBase64Bitmap(this.fileThumbPath);
          if (this.thumbnail != null) {
            this.thumbnail = MessageUtils.toRoundedBitmap(this.thumbnail, 10);
          }
          // On this path the listener is called on the caller's own thread, before the method
          // returns.
          if (this.listener != null) {
            this.listener.onUpdateFileName();
          }
          cursor.close();
          return;
        }
      }
      // Only a cursor that failed the checks above reaches here; the success path closed it and
      // returned.
      if ((cursor != null) && (!cursor.isClosed())) {
        cursor.close();
      }
      Logger2.log(4, "jdoe", "----------------get file info from net:" + this.commentBody);
      // The loader runs on its own thread and later overwrites the file fields and statusCode.
      // Until then, 11 marks the file info as still pending.
      new Thread(new FileInfoLoader(this)).start();
      this.statusCode = 11;
      return;
    }
    this.statusCode = 13;
  }

  public final int getStatusCode()
  {
    return this.statusCode;
  }

  public final String toString()
  {
    return "mCommentId = " + this.commentId + "\n mNrSubComments = " + this.nrSubComments + "\n mNrSubCompliments = " + this.nrSubCompliments + "\n mOccupantId = " + this.occupantId + "\n mCommentAction = " + this.commentAction + "\n mCommentBody = " + this.commentBody + "\n mCreateTime = " + this.createTime;
  }

  public final void setListener(CommentListener listener)
  {
    this.listener = listener;
  }

  public final void clearListener() {
    this.listener = null;
  }

  /**
   * A cache hit updates the comment at once. A miss joins the occupant's existing queue, or
   * creates the queue and submits one AvatarLoader. Each occupant is therefore loaded once,
   * however many comments wait for it.
   */
  public final void loadAvatar() {
    ContactsCache contacts = ContactsCache.getInstance(this.context);

    // The cache lookup runs before taking the lock; only the queue and executor handling is
    // serialized on Comment.class.
    RoomOccupant cached = contacts.findByName(this.occupantId);

    synchronized (Comment.class) {
      if (cached != null) {
        applyContact(cached);
        notifyAvatarUpdated();
      }
      else if (pendingByOccupant.get(this.occupantId) != null) {
        ((ArrayList)pendingByOccupant.get(this.occupantId)).add(this);
      } else {
        // The single-thread executor runs loads one at a time, in the order they were submitted.
        ArrayList pendingList = new ArrayList();
        pendingList.add(this);
        pendingByOccupant.put(this.occupantId, pendingList);
        if (singleThreadExecutor == null) {
          // Lazily created under the same lock as the queue.
          singleThreadExecutor = Executors.newSingleThreadExecutor();
        }
        singleThreadExecutor.execute(new AvatarLoader(this, contacts));
      }
    }
  }

  /**
   * AvatarLoader also calls this on the executor thread, so the listener may be invoked off the
   * main thread.
   */
  final void notifyAvatarUpdated()
  {
    if (this.listener != null)
      this.listener.onUpdateAvatarBitmap();
  }

  /**
   * Only onUpdateNickName fires here; callers follow up with notifyAvatarUpdated for the avatar.
   */
  void applyContact(RoomOccupant occupant) {
    this.nickName = occupant.getOccupantName();
    this.avatarUrl = occupant.getIcon();
    if (this.listener != null)
      this.listener.onUpdateNickName();
  }

  public final boolean isPinned()
  {
    // For example, "144" gives 144 & 0x80 = 128, so the comment is pinned.
    return (Integer.parseInt(this.commentAction) & 0x80) != 0;
  }

  /**
   * Rewrites commentAction as a decimal string and keeps the other bits. For example, "16" becomes
   * "144" when pinned and goes back to "16" when unpinned.
   */
  public final void setPinned(boolean pinned) {
    if (pinned)
      this.commentAction = String.valueOf(Integer.parseInt(this.commentAction) | 0x80);
    else
      this.commentAction = String.valueOf(Integer.parseInt(this.commentAction) & ~0x80);
  }

  public final boolean isShielded()
  {
    // Uses bit 0x20. For example, "32" is shielded and "16" is not.
    return (Integer.parseInt(this.commentAction) & 0x20) != 0;
  }

  public final void setShielded(boolean shielded) {
    if (shielded)
      this.commentAction = String.valueOf(Integer.parseInt(this.commentAction) | 0x20);
    else
      this.commentAction = String.valueOf(Integer.parseInt(this.commentAction) & ~0x20);
  }

  /**
   * A static synchronized method locks Comment.class, the same monitor used by loadAvatar and
   * AvatarLoader. Queued comments are dropped, and a loader still running finds no list, so it
   * only removes the key.
   */
  public static synchronized void clearPending()
  {
    if (pendingByOccupant != null)
      pendingByOccupant.clear();
  }
}
