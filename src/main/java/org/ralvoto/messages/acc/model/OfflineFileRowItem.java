/*
 * Builds display fields for an offline file message from the current row of a cursor, using
 * MessageColumns indices. It groups rows by the value read into date rather than time and asks
 * MessageUtils for image preview kind 1. It also keeps its own static latest pointer to the newest
 * outgoing item built so far. When the text parses as file info, it becomes a localized voice,
 * image or file notice.
 */
package org.ralvoto.messages.acc.model;

import android.content.Context;
import android.database.Cursor;

import org.ralvoto.messages.acc.adapter.MessageColumns;
import org.ralvoto.messages.mms.PduParseException;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.ValueHolder;
import org.ralvoto.messages7.R;

public final class OfflineFileRowItem {
	
	public static OfflineFileRowItem latest = null;
	public long msgId;
	public String originalText;
	public String extra;
	public String description;
	String[] parts;
	public boolean hasNewer;
	public long time;
	public String text;
	public String fileName = null;
	String rawPath = null;
	public String fileType = null;
	public boolean hasThumb = false;
	public ValueHolder preview;
	
	final Context context;
	public boolean encrypted;
	
	public String body;
	public int direction;
	
	public boolean incoming;
	public long recordId;
    public long date;
    Cursor cursor;
    public int status;
    MessageColumns columns;
    
    /**
     * The cursor must sit on a row; the constructor looks at the previous row and then steps
     * forward again, leaving the position unchanged.
     */
    public OfflineFileRowItem (Context context, Cursor cursor, MessageColumns columns) throws PduParseException {
    	this.context = context;
    	
    	this.cursor = cursor;
    	this.columns = columns;
    	this.recordId = cursor.getLong(this.columns.date);
        this.time = cursor.getLong(this.columns.threadId);
        this.msgId = cursor.getLong(this.columns.messageId);
        this.text = cursor.getString(this.columns.address);
        this.status = cursor.getInt(this.columns.body);
        this.direction = cursor.getInt(this.columns.boxType);
        this.date = cursor.getLong(this.columns.status);
        this.encrypted = cursor.getInt(this.columns.read) != 0;
        this.body = cursor.getString(this.columns.subject);
        this.incoming = this.direction == 0;
       
        if (cursor.getPosition() == 0) {
        	this.hasNewer = true;
        } else {
        	cursor.moveToPrevious();
        	long pre = cursor.getLong(this.columns.status);
        	// A gap under 60000 ms joins the previous row's group: dates 200000 and 230000 differ
        	// by 30000, so hasNewer is false; row 0 always sets it true.
        	if ((this.date - pre) < 60 * 1000) {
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
        	// Only the last path segment is kept as the display name, so x/y/voice.amr becomes
        	// voice.amr.
        	String[] name = this.fileName.split("/");
        	if (name != null) {
        		this.fileName = name[name.length-1];
        	}
        	this.fileType = parts[2];
        	
        	// Type 5 gets the voice notice; otherwise an incoming image with a preview gets the
        	// image notice and anything else the file notice, each filled with the name and
        	// parts[2].
        	if (MessageUtils.getMessageType(parts[1]) == 5) {
        		this.text = this.context.getString(R.string.em_offline_voice_file_notification);
        	} else {
        		if (this.incoming && MessageUtils.isImageFile(this.fileName)) {
        			this.preview = MessageUtils.getImageInfo(this.context, msgId, 1);
        			hasThumb = (preview != null);
        		}
        		
        		this.text = this.context.getString((hasThumb) ? 
        			R.string.em_offline_image_notification : R.string.em_offline_file_notification, 
        			this.fileName, parts[2]);
        	}
        }
        
        synchronized (this) {
            if (!this.incoming) {
                if (latest == null) {
                    latest = this;
                } else {
                    // Compared by date, not time: the later date wins, and on equal dates a higher
                    // or equal msgId replaces the current latest.
                    if (date > latest.date) {
                        latest = this;
                    } else if (date == latest.date) {
                        if (msgId >= latest.msgId) {
                            latest = this;
                        }
                    }
                }
            }
        }
    }
}
