/*
 * Loads one message's download record from the expanded-message provider and keeps it current
 * while the download is active. load reads the row by sms id and reports the current status once
 * through the StatusListener. For active statuses it also puts this tracker into the static
 * pending map and registers one shared DownloadObserver if none exists. That observer then updates
 * fileStatus and downloadPercent and calls the same listener until the status leaves the active
 * set. The other methods return the loaded columns or check the file path's suffix.
 */
package org.ralvoto.messages.contact;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

import org.ralvoto.messages.provider.ExpandedMessageUris;

public final class DownloadTracker {
    /**
     * Active trackers keyed by boxed sms id, shared by every tracker and by DownloadObserver,
     * which removes entries as their downloads finish.
     */
    static final Map pending;
    /**
     * Projection used by load; the indices read there (1 ct, 2 fp, 3 size, 4 file_name, 5
     * file_status, 8 position, 9 percent, 12 user_status, 13 voice_time, 14 voice_play) follow
     * this order, so the array and those reads must change together.
     */
    static final String[] columns;
    /**
     * At most one observer is registered at a time; null means none, and DownloadObserver sets it
     * back to null when it unregisters.
     */
    static ContentObserver observer;
    private long smsId;
    private int voicePlay;
    private float downloadPos;
    private int userStatus;
    private String fileName;
    private long fileSize;
    private String filePath;
    private String contentType;
    /**
     * Package-private so that DownloadObserver can write the latest status and percent into the
     * tracker.
     */
    int fileStatus;
    int downloadPercent;
    private int voiceTime;
    Context context;
    StatusListener listener;

    static {
        pending = new HashMap();
        columns = new String[]{"sms_id", "ct", "fp", "size", "file_name", "file_status", "access_url", "access_passwd", "file_download_pos", "file_download_percent", "file_begin_date", "file_finish_date", "user_status", "voice_time", "voice_play"};
    }

    public DownloadTracker(long smsId) {
        this.smsId = smsId;
    }

    /**
     * An sms id of zero or less skips the query, the observer and the callback entirely. When no
     * row matches, the fields keep their current values, which are 0 on a new tracker, so the
     * listener is told status 0 and percent 0. Creating the observer uses new Handler(), which
     * needs a Looper on the calling thread.
     */
    public final void load(Context context, StatusListener listener) {
        this.context = context;
        this.listener = listener;

        if (this.smsId > 0L) {
            Cursor cursor = context.getContentResolver().query(ExpandedMessageUris.CONTENT_URI, columns, "sms_id = ?", new String[]{String.valueOf(this.smsId)}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    this.contentType = cursor.getString(1);
                    this.filePath = cursor.getString(2);
                    this.fileSize = cursor.getLong(3);
                    this.fileName = cursor.getString(4);
                    this.fileStatus = cursor.getInt(5);
                    this.downloadPos = (float) cursor.getLong(8);
                    this.userStatus = cursor.getInt(12);
                    this.downloadPercent = cursor.getInt(9);
                    this.voiceTime = cursor.getInt(13);
                    this.voicePlay = cursor.getInt(14);
                }
                cursor.close();
            }

            // file statuses 1, 2, 4, 6 and 7 keep the entry pending and watched
            if (observer == null && (this.fileStatus == 1 || this.fileStatus == 2 || this.fileStatus == 4 || this.fileStatus == 6 || this.fileStatus == 7)) {
                ContentResolver resolver = this.context.getContentResolver();
                DownloadObserver observer = new DownloadObserver(this, new Handler());
                DownloadTracker.observer = observer;
                resolver.registerContentObserver(ExpandedMessageUris.CONTENT_URI, false, observer);
            }

            // The current status is reported once here, whatever it is; only active statuses then
            // join pending and get further updates.
            this.listener.onStatusChanged(this.fileStatus, this.downloadPercent);
            if (this.fileStatus == 1 || this.fileStatus == 2 || this.fileStatus == 4 || this.fileStatus == 6 || this.fileStatus == 7) {
                pending.put(this.smsId, this);
            }
        }
    }

    public final long getSmsId() {
        return this.smsId;
    }

    public final void setSmsId(long smsId) {
        this.smsId = smsId;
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

    public final int getFileStatus() {
        return this.fileStatus;
    }

    public final int getVoiceTime() {
        return this.voiceTime;
    }

    public final int getVoicePlay() {
        return this.voicePlay;
    }

    /**
     * Only sets the in-memory flag to 1; nothing is written back to the provider here.
     */
    public final void markVoicePlayed() {
        this.voicePlay = 1;
    }

    /**
     * Returns the shared live map itself, so any change a caller makes affects what the observer
     * tracks.
     */
    public static Map getPending() {
        return pending;
    }

    /**
     * Case-sensitive suffix check; a null path gives false, and so does a path ending in ".ENC".
     */
    public final boolean isEncrypted() {
        return this.filePath == null ? false : this.filePath.endsWith(".enc");
    }

    public final boolean isAsc() {
        return this.filePath == null ? false : this.filePath.endsWith(".asc");
    }

    public final boolean isVcard() {
        return this.filePath == null ? false : this.filePath.endsWith(".vcf");
    }
}
