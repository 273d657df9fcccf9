/*
 * Turns the current row of a message cursor into the fields a list row shows for an offline file
 * message. The constructor reads the row through PrivateMessageColumns indices and uses the
 * previous row's time to decide whether this row starts a new time group. When MessageUtils
 * recognises the text as file info, the text is replaced with a localized voice, image or file
 * notice. The static latest field is updated to point to the newest outgoing item built so far.
 */
package org.ralvoto.messages.acc.model;

import android.content.Context;
import android.database.Cursor;

import org.ralvoto.messages.acc.adapter.PrivateMessageColumns;
import org.ralvoto.messages.mms.PduParseException;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.ValueHolder;
import org.ralvoto.messages7.R;

public final class OfflineFileItem {
	
    public String originalText;
    public String extra;
    public String description;
    String[] parts;
    public boolean hasNewer;
    public String text;
    public long time;
    public long msgId;
    public boolean hasThumb = false;
    public String fileName = null;
    String rawPath = null;
    public String fileType = null;
    
    final Context context;
    public boolean encrypted;
    public int status;
    public boolean incoming;
    public int direction;
    public long recordId;
    public String body;
    public ValueHolder preview;
    Cursor cursor;
    PrivateMessageColumns columns;
    public static OfflineFileItem latest = null;
    
    
    /**
     * The cursor must already sit on a row; it is stepped back one row and forward again, so on
     * return it is on the same row.
     */
    public OfflineFileItem (Context context, Cursor cursor, PrivateMessageColumns columns) throws PduParseException {
    	this.context = context;
    	this.cursor = cursor;
    	this.columns = columns;
        this.recordId = cursor.getLong(this.columns.threadId);
        this.msgId = cursor.getLong(this.columns.messageId);
        this.text = cursor.getString(this.columns.address);
        this.status = cursor.getInt(this.columns.body);
        this.direction = cursor.getInt(this.columns.boxType);
        this.time = cursor.getLong(this.columns.read);
        this.encrypted = cursor.getInt(this.columns.locked) != 0;
        this.body = cursor.getString(this.columns.size);
        this.incoming = this.direction == 0;
        
        if (cursor.getPosition() == 0) {
            this.hasNewer = true;
        } else {
            cursor.moveToPrevious();
            long pre = cursor.getLong(this.columns.read);
            // Rows less than 60000 ms apart share a group: times 100000 and 145000 differ by
            // 45000, so hasNewer is false; the first row always sets it true.
            if (this.time - pre < 60 * 1000) {
                this.hasNewer = false;
            } else {
                this.hasNewer = true;
            }
            cursor.moveToNext();
        }
        
        this.originalText = this.text;
        parts = MessageUtils.parseDavFileInfo(this.text);
        if (parts != null) {
            this.extra = parts[3];
            this.fileName = parts[1];
            // Keeps the last path segment: a/b/c.jpg becomes c.jpg.
            String[] name = this.fileName.split("/");
            if (name != null) {
                this.fileName = name[name.length - 1];
            }
            this.fileType = parts[2];
            // Type 5 gets the voice notice; other files get the image notice only when an incoming
            // image yields a preview, otherwise the file notice, both filled with the name and
            // parts[2].
            if (MessageUtils.getMessageType(parts[1]) == 5) {
                this.text = this.context.getString(R.string.em_offline_voice_file_notification);
            } else {
                if (this.incoming && MessageUtils.isImageFile(this.fileName)) {
                    this.preview = MessageUtils.getImageInfo(this.context, msgId, 2);
                    hasThumb = (preview != null);
                }
                this.text = this.context.getString((hasThumb) ? R.string.em_offline_image_notification : R.string.em_offline_file_notification, 
                    this.fileName, parts[2]);
            }
        }
        
        synchronized (this) {
            if (!this.incoming) {
                if (latest == null) {
                    latest = this;
                } else {
                    // The later time wins; on equal times a higher or equal msgId wins, so of two
                    // identical rows the one built later becomes latest.
                    if (time > latest.time) {
                        latest = this;
                    } else if (time == latest.time) {
                        if (msgId >= latest.msgId) {
                            latest = this;
                        }
                    }
                }
            }
        }
    }

}
