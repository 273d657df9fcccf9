package org.ralvoto.messages.euc;

import org.ralvoto.messages.util.MessageUtils;

import android.content.Context;
import android.database.Cursor;

/**
 * One room message as shown in the list, read from a chat_record row (EucMessageContract.PROJECTION).
 * A file kept on the cloud has a four-line body whose last line is its download link.
 */
public class EucMessageItem {

    /** The message whose file is being uploaded now, if any. */
    public static EucMessageItem currentUpload;

    static final int COL_ID = 0;
    static final int COL_ROOM_ID = 1;
    static final int COL_CONTENT = 3;
    static final int COL_CONTENT_TYPE = 4;
    static final int COL_SEND_DATE = 6;
    static final int COL_HAS_EMOJI = 7;
    static final int COL_TYPE = 8;
    static final int COL_STATUS = 11;

    private final Context context;

    public long id;
    public long threadId;
    public String eucId;
    public String occupantId;
    public String body;
    public int contentType;
    public int status;
    public long date;
    public boolean received;
    public boolean hasEmoji;
    public boolean showTime;
    public String cloudKey;
    public String cloudDesc;
    public String cloudFileName;
    public String mimeType;

    EucMessageItem(Context context, Cursor cursor, String eucId, String occupantId) {
        this.context = context;
        this.id = cursor.getLong(COL_ID);
        this.threadId = cursor.getLong(COL_ROOM_ID);
        this.eucId = eucId;
        this.occupantId = occupantId;
        this.body = cursor.getString(COL_CONTENT);
        this.contentType = cursor.getInt(COL_CONTENT_TYPE);
        this.date = cursor.getLong(COL_SEND_DATE);
        this.hasEmoji = cursor.getInt(COL_HAS_EMOJI) == 1;
        this.received = cursor.getInt(COL_TYPE) == 0;
        this.status = cursor.getInt(COL_STATUS);
        String[] dav = MessageUtils.parseDavFileInfo(body);
        if (dav != null) {
            this.cloudKey = dav[3];
            this.cloudDesc = dav[1];
            String[] segments = dav[1].split("/");
            this.cloudFileName = segments[segments.length - 1];
            this.mimeType = MessageUtils.getMimeType(dav[1]);
        }
    }
}
