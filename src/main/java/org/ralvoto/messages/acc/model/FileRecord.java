/*
 * Holds the stored state of one file attachment, read by record id from the expanded-messages
 * provider, and tracks transfers still in progress. bind loads the row, reports its status to the
 * listener once, and tracks the record when its status is 1, 2, 4 or 6. Tracked records go into
 * the static activeRecords map, and the first one registers a single shared FileStatusObserver2.
 * That observer pushes later changes to each tracked record's listener. release drops the records
 * of one context and unregisters the observer once nothing is tracked. The map and observer are
 * static, so every instance and context shares them.
 */
package org.ralvoto.messages.acc.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.ralvoto.messages.provider.ExpandedMessageUris;

public final class FileRecord
{
  private long recordId;
  private String contentType;
  private String filePath;
  private long fileSize;
  private String fileName;
  private int userStatus;
  private float downloadPos;
  private int voiceTime;
  private int voicePlay;
  /**
   * Package-private so FileStatusObserver2 can update them in place.
   */
  int fileStatus;
  int downloadPercent;
  Context context;
  StatusListener2 listener;
  // Records whose file transfer is still in progress, keyed by record id
  final static Map activeRecords = new HashMap();
  static ContentObserver observer = null;
  /**
   * bind reads columns by position, for example 5 for file_status and 9 for file_download_percent,
   * so reordering this array changes what each field receives.
   */
  static final String[] PROJECTION_COLUMNS;

  static
  {
    PROJECTION_COLUMNS = new String[] { 
        "euc_record_id", "ct", "fp", "size", "file_name", "file_status", "access_url", "access_passwd", "file_download_pos", "file_download_percent", 
        "file_begin_date", "file_finish_date", "user_status", "voice_time", "voice_play" };
  }

  public FileRecord(long recordId) {
    this.recordId = recordId;
  }

  /**
   * A record id of 0 or below only stores the context and listener and reports nothing. If no row
   * matches, the fields keep their earlier values; for a new record that means status 0 and
   * percent 0 are reported and the record is not tracked.
   */
  public final void bind(Context ctx, StatusListener2 lis)
  {
    this.context = ctx;
    this.listener = lis;
    if (recordId > 0L) {
      Cursor c = ctx.getContentResolver().query(ExpandedMessageUris.CONTENT_URI, PROJECTION_COLUMNS, "euc_record_id = ? AND bind_type = 1", new String[] { String.valueOf(recordId) }, null);
      if (c != null) {
        if (c.moveToFirst()) {
          contentType = c.getString(1);
          filePath = c.getString(2);
          fileSize = c.getLong(3);
          fileName = c.getString(4);
          fileStatus = c.getInt(5);
          downloadPos = (float)c.getLong(8);
          userStatus = c.getInt(12);
          downloadPercent = c.getInt(9);
          voiceTime = c.getInt(13);
          voicePlay = c.getInt(14);
        }
        c.close();
      }

      // A single shared observer watches all records that are still transferring
      if ((observer == null) && (
        (fileStatus == 1) || (fileStatus == 2) || (fileStatus == 4) || (fileStatus == 6))) {
        ContentResolver resolver = ctx.getContentResolver();
        // The observer keeps this first tracked record and queries through its context for as long
        // as it stays registered.
        observer = new FileStatusObserver2(this, new Handler());
        resolver.registerContentObserver(ExpandedMessageUris.CONTENT_URI, false, observer);
      }

      listener.onStatusChanged(fileStatus, downloadPercent);
      if ((fileStatus == 1) || (fileStatus == 2) || (fileStatus == 4) || (fileStatus == 6)) {
        // Keyed by record id, so binding the same id again replaces the earlier instance in the
        // map.
        activeRecords.put(Long.valueOf(recordId), this); }
    }
  }

  /**
   * Stops tracking the records bound with this context, as when their screen is destroyed; the
   * observer is unregistered once nothing is left to watch.
   */
  public static void release(Context ctx)
  {
    // Matches by context identity, so only records bound with this exact Context are dropped.
    Iterator iter = activeRecords.values().iterator();
    while (iter.hasNext()) {
      if (((FileRecord)iter.next()).context == ctx)
        iter.remove();
    }
    // Records still tracked for other contexts keep the shared observer registered.
    if ((activeRecords.size() == 0) && (observer != null)) {
      ctx.getContentResolver().unregisterContentObserver(observer);
      observer = null;
    }
  }

  public final String getFilePath() {
    return this.filePath; }

  public final long getFileSize() {
    return this.fileSize; }

  public final int getUserStatus() {
    return this.userStatus; }

  public final String getFileName() {
    return this.fileName; }

  public final long getRecordId() {
    return this.recordId; }

  public final void setRecordId(long recordId) {
    this.recordId = recordId;
  }

  public final int getVoiceTime() {
    return this.voiceTime; }

  public final int getVoicePlay() {
    return this.voicePlay; }

  /**
   * Only changes this in-memory value.
   */
  public final void markVoicePlayed() {
    this.voicePlay = 1;
  }
}
