/*
 * Loads the file attachment state of one message record from the expanded-message content provider
 * and keeps a listener informed as that state moves on. bind reads the row and reports the current
 * status at once. For statuses 1, 2, 4 and 6 it also puts the tracker in a static map keyed by
 * record id and makes sure one shared FileStatusObserver is registered. The observer then updates
 * fileStatus and downloadPercent and calls the listener. release drops the trackers of a context
 * and unregisters the observer when the map is empty.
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

public final class FileStatusTracker {

    /**
     * Column order matters: bind reads by position, so index 5 must stay file_status and index 9
     * file_download_percent.
     */
    static final String[] PROJECTION = new String[] {
    	"euc_record_id",  // 0
        "ct",
        "fp",
        "size",
        "file_name",
        "file_status",  // 5
        "access_url",
        "access_passwd",
        "file_download_pos",
        "file_download_percent",  // 9
        "file_begin_date",
        "file_finish_date",
        "user_status",
        "voice_time",
        "voice_play",
    };

    int fileStatus;
    int downloadPercent;
    private int voiceTime;
    private int voicePlay;
    private float downloadPos;
    private String contentType;
    private String filePath;
    private long fileSize;
    private String fileName;
    private int userStatus;
    StatusListener listener;
    private long recordId;
    Context context;
    
    /**
     * Static and shared by all instances: it maps a record id to a tracker and holds only trackers
     * whose status still needs watching; binding a second tracker for the same id replaces the
     * first.
     */
    static final Map trackedRecords = new HashMap();

    static ContentObserver statusObserver;

    public FileStatusTracker(long recordId) {
        this.recordId = recordId;
    }

    public final void bind(Context context, StatusListener listener) {
        this.context = context;
        this.listener = listener;

        // A record id of 0 or below returns before any query, so the listener is never called and
        // nothing is tracked.
        if (recordId <= 0) {
        	return;
        }
        
        String where = "euc_record_id = ? AND bind_type = 2";
        String[] args = new String[] { String.valueOf(this.recordId) };
        ContentResolver contentResolver = this.context.getContentResolver();
        Cursor cursor = contentResolver.query(ExpandedMessageUris.CONTENT_URI, PROJECTION, where, args, null);
        
        // With no matching row the fields keep their defaults, so the listener receives status 0
        // and percent 0 and the record isn't tracked.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
            	this.contentType = cursor.getString(1);
            	this.filePath = cursor.getString(2);
                this.fileSize = cursor.getLong(3);
                this.fileName = cursor.getString(4);
                this.fileStatus = cursor.getInt(5);
                // The position column is read as a long and stored in a float field.
                this.downloadPos = cursor.getLong(8);
                this.userStatus = cursor.getInt(12);
                this.downloadPercent = cursor.getInt(9);
                this.voiceTime = cursor.getInt(13);
                this.voicePlay = cursor.getInt(14);
            }
            
            cursor.close();
        }

        // statuses 1, 2, 4 and 6 are still in progress and need to be watched
        if (FileStatusTracker.statusObserver == null 
        	&& (this.fileStatus == 1
            	|| this.fileStatus == 2 
            	|| this.fileStatus == 4
            	|| this.fileStatus == 6)) {
        	contentResolver = this.context.getContentResolver();
        	FileStatusTracker.statusObserver = new FileStatusObserver(this, new Handler());
            contentResolver.registerContentObserver(ExpandedMessageUris.CONTENT_URI, false, 
            	FileStatusTracker.statusObserver);
        }

        this.listener.onStatusChanged(this.fileStatus, this.downloadPercent);

        if (this.fileStatus == 1
            || this.fileStatus == 2 
            || this.fileStatus == 4
            || this.fileStatus == 6) {
            trackedRecords.put(this.recordId, this);
        }
    }

    /**
     * Stops tracking the records bound with this context, as when their screen is destroyed; the
     * observer is unregistered once nothing is left to watch.
     */
    public static void release(Context context) {
        Iterator it = trackedRecords.values().iterator();
        while (it.hasNext()) {
            if (((FileStatusTracker) it.next()).context == context) {
                it.remove();
            }
        }
        if (trackedRecords.size() == 0 && statusObserver != null) {
            context.getContentResolver().unregisterContentObserver(statusObserver);
            statusObserver = null;
        }
    }

    public final String getFilePath() {
        return this.filePath;
    }

    public final long getFileSize() {
        return this.fileSize;
    }

    public final int getUserStatus() {
        return this.userStatus;
    }

    public final String getFileName() {
        return this.fileName;
    }

    public final long getRecordId() {
        return this.recordId;
    }

    public final void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public final int getVoiceTime() {
        return this.voiceTime;
    }

    public final int getVoicePlay() {
        return this.voicePlay;
    }

    public final void markPlayed() {
        this.voicePlay = 1;
    }
}
