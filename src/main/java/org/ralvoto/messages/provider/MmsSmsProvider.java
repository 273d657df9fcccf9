package org.ralvoto.messages.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's own SMS/MMS store, mirrored from the phone by SmsMmsManager: authority ".sms" serves
 * the local sms table (EmessageContract), ".mms" the local pdu table (MmsAllUris) and ".mms-sms"
 * the conversations, their messages, thread ids and the files of messages.
 */
public class MmsSmsProvider extends ContentProvider {
    private static final String SMS = "org.ralvoto.messages.provider.sms";
    private static final String MMS = "org.ralvoto.messages.provider.mms";
    private static final String MMS_SMS = "org.ralvoto.messages.provider.mms-sms";

    private static final int SMS_ALL = 1;
    private static final int SMS_ID = 2;
    private static final int MMS_ALL = 3;
    private static final int MMS_ID = 4;
    private static final int MMS_ADDR = 5;
    private static final int MMS_PART = 6;
    private static final int CONVERSATIONS = 7;
    private static final int CONVERSATION_MESSAGES = 8;
    private static final int CONVERSATION_PAGE = 9;
    private static final int OTR_THREADS = 10;
    private static final int COMPLETE_CONVERSATIONS = 11;
    private static final int REFRESH = 12;
    private static final int EXPANDED = 13;
    private static final int EXPANDED_ID = 14;
    private static final int THREAD_ID = 15;
    private static final int UNDELIVERED = 16;
    private static final int CANONICAL_ADDRESS = 17;
    private static final int ALL = 18;
    private static final int CANONICAL_ADDRESSES = 19;
    private static final int MMS_PART_ID = 20;

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(SMS, null, SMS_ALL);
        uriMatcher.addURI(SMS, "#", SMS_ID);
        uriMatcher.addURI(MMS, null, MMS_ALL);
        uriMatcher.addURI(MMS, "#", MMS_ID);
        uriMatcher.addURI(MMS, "#/addr", MMS_ADDR);
        uriMatcher.addURI(MMS, "#/part", MMS_PART);
        uriMatcher.addURI(MMS, "part/#", MMS_PART_ID);
        uriMatcher.addURI(MMS_SMS, null, ALL);
        uriMatcher.addURI(MMS_SMS, "conversations", CONVERSATIONS);
        uriMatcher.addURI(MMS_SMS, "conversations/otr_threads", OTR_THREADS);
        uriMatcher.addURI(MMS_SMS, "conversations/complete-conversations", COMPLETE_CONVERSATIONS);
        uriMatcher.addURI(MMS_SMS, "conversations/#", CONVERSATION_MESSAGES);
        uriMatcher.addURI(MMS_SMS, "conversations/#/#", CONVERSATION_PAGE);
        uriMatcher.addURI(MMS_SMS, "refresh", REFRESH);
        uriMatcher.addURI(MMS_SMS, "expanded", EXPANDED);
        uriMatcher.addURI(MMS_SMS, "expanded/#", EXPANDED_ID);
        uriMatcher.addURI(MMS_SMS, "threadID", THREAD_ID);
        uriMatcher.addURI(MMS_SMS, "undelivered", UNDELIVERED);
        uriMatcher.addURI(MMS_SMS, "canonical-address/#", CANONICAL_ADDRESS);
        uriMatcher.addURI(MMS_SMS, "canonical-addresses", CANONICAL_ADDRESSES);
    }

    /**
     * Columns of the message list (MessageListAdapter.projection) from either table; MMS dates
     * are seconds, so the list is ordered by normalized_date (ms).
     */
    private static final String SMS_COLUMNS = "'sms' AS transport_type, _id, thread_id, address, body,"
            + " date, read, type, status, locked, error_code, NULL AS sub, NULL AS sub_cs,"
            + " NULL AS m_type, NULL AS msg_box, NULL AS d_rpt, NULL AS rr, 0 AS err_type,"
            + " emessage_type, subject, emessage_status, emessage_id, emessage_address,"
            + " emessage_date, secret_type, privacy, emessage_online, sms_id, has_emoji, seen,"
            + " date AS normalized_date";
    private static final String MMS_COLUMNS = "'mms' AS transport_type, _id, thread_id,"
            + " (SELECT address FROM addr WHERE addr.msg_id = pdu._id AND addr.type = 137) AS address,"
            + " NULL AS body, date, read, NULL AS type, NULL AS status, locked, NULL AS error_code,"
            + " sub, sub_cs, m_type, msg_box, d_rpt, rr,"
            // A send the MMSC refused or never took (m-send.conf status 224 and up) is a permanent error.
            + " CASE WHEN resp_st >= 224 THEN 10 ELSE 0 END AS err_type, 0 AS emessage_type,"
            + " NULL AS subject, 0 AS emessage_status, NULL AS emessage_id, NULL AS emessage_address,"
            + " NULL AS emessage_date, 0 AS secret_type, 0 AS privacy, 0 AS emessage_online,"
            + " NULL AS sms_id, 0 AS has_emoji, seen, date * 1000 AS normalized_date";

    private SQLiteOpenHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = DbHelperProvider.getHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case SMS_ID:
                return "vnd.android.cursor.item/sms";
            case MMS_ID:
                return "vnd.android.cursor.item/mms";
            case CONVERSATIONS:
                return "vnd.android.cursor.dir/mms-sms";
            default:
                return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        Cursor cursor;
        int match = uriMatcher.match(uri);
        switch (match) {
            case SMS_ALL:
                qb.setTables("sms");
                break;
            case SMS_ID:
                qb.setTables("sms");
                qb.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            case MMS_ALL:
                qb.setTables("pdu");
                break;
            case MMS_ID:
                qb.setTables("pdu");
                qb.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            case MMS_ADDR:
                qb.setTables("addr");
                qb.appendWhere("msg_id=" + uri.getPathSegments().get(0));
                break;
            case MMS_PART:
                qb.setTables("part");
                qb.appendWhere("mid=" + uri.getPathSegments().get(0));
                break;
            case MMS_PART_ID:
                qb.setTables("part");
                qb.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            case CONVERSATIONS:
                // The mirror writes messages straight into the tables, so the thread summaries
                // are brought up to date before they are listed.
                updateThreads(dbHelper.getWritableDatabase());
                qb.setTables("threads");
                if (sortOrder == null && uri.getQueryParameter("simple") == null) {
                    sortOrder = "date DESC";
                }
                break;
            case COMPLETE_CONVERSATIONS:
                updateThreads(dbHelper.getWritableDatabase());
                qb.setTables("threads");
                qb.appendWhere("message_count > 0");
                break;
            case OTR_THREADS:
                // The address comes as the only selection argument.
                if (selectionArgs == null || selectionArgs.length == 0) {
                    return null;
                }
                long threadId = findThreadId(db, Collections.singletonList(selectionArgs[0]));
                if (threadId < 0) {
                    return db.rawQuery("SELECT _id FROM threads WHERE 0", null);
                }
                return db.rawQuery("SELECT _id FROM threads WHERE _id = ?",
                        new String[] { String.valueOf(threadId) });
            case CONVERSATION_MESSAGES:
            case CONVERSATION_PAGE:
                cursor = queryConversation(db, uri, match, projection, selection, selectionArgs, sortOrder);
                if (cursor != null) {
                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                }
                return cursor;
            case EXPANDED:
                qb.setTables("emessage_expanded");
                break;
            case EXPANDED_ID:
                qb.setTables("emessage_expanded");
                qb.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            case THREAD_ID:
                List<String> recipients = uri.getQueryParameters("recipient");
                long id = uri.getBooleanQueryParameter("create", true) ? getOrCreateThreadId(db, recipients)
                        : findThreadId(db, recipients);
                return db.rawQuery("SELECT _id FROM threads WHERE _id = ?",
                        new String[] { String.valueOf(id) });
            case UNDELIVERED:
                String undelivered = "SELECT " + SMS_COLUMNS + " FROM sms WHERE type IN (4, 5, 6)"
                        + " UNION ALL SELECT " + MMS_COLUMNS + " FROM pdu WHERE msg_box = 4";
                qb.setTables("(" + undelivered + ")");
                break;
            case CANONICAL_ADDRESS:
                return db.rawQuery("SELECT address FROM canonical_addresses WHERE _id = ?",
                        new String[] { uri.getLastPathSegment() });
            case CANONICAL_ADDRESSES:
                qb.setTables("canonical_addresses");
                break;
            default:
                return null;
        }
        cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Messages of one thread from both tables, oldest first; a page URI (conversations/#/N)
     * keeps the newest N. Query parameter secret=0 hides private rows.
     */
    private Cursor queryConversation(SQLiteDatabase db, Uri uri, int match, String[] projection,
                                     String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        String threadId = segments.get(1);
        String smsWhere = "thread_id = " + Long.parseLong(threadId) + " AND type != 3";
        if ("0".equals(uri.getQueryParameter("secret"))) {
            smsWhere += " AND privacy = 0";
        }
        String union = "SELECT " + SMS_COLUMNS + " FROM sms WHERE " + smsWhere
                + " UNION ALL SELECT " + MMS_COLUMNS + " FROM pdu WHERE thread_id = "
                + Long.parseLong(threadId) + " AND msg_box != 3";
        String columns = "*";
        if (projection != null && projection.length > 0) {
            columns = TextUtils.join(", ", projection);
        }
        String where = TextUtils.isEmpty(selection) ? "" : " WHERE " + selection;
        String sql;
        if (match == CONVERSATION_PAGE) {
            long limit = Long.parseLong(segments.get(2));
            sql = "SELECT " + columns + " FROM (SELECT * FROM (" + union + ")" + where
                    + " ORDER BY normalized_date DESC LIMIT " + limit + ") ORDER BY "
                    + (TextUtils.isEmpty(sortOrder) ? "normalized_date ASC" : sortOrder);
        } else {
            sql = "SELECT " + columns + " FROM (" + union + ")" + where + " ORDER BY "
                    + (TextUtils.isEmpty(sortOrder) ? "normalized_date ASC" : sortOrder);
        }
        if ("true".equals(uri.getQueryParameter("sleep"))) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return db.rawQuery(sql, selectionArgs);
    }

    /**
     * The data of a stored draft part (mms/part/#).
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (uriMatcher.match(uri) != MMS_PART_ID) {
            throw new FileNotFoundException(uri.toString());
        }
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery("SELECT _data FROM part WHERE _id = ?",
                new String[] { uri.getLastPathSegment() });
        String path = null;
        try {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        if (path == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Uri result = null;
        long rowId;
        switch (uriMatcher.match(uri)) {
            case SMS_ALL:
            case SMS_ID:
                ContentValues smsValues = new ContentValues(values);
                Long threadId = smsValues.getAsLong("thread_id");
                if ((threadId == null || threadId.longValue() <= 0L)
                        && !TextUtils.isEmpty(smsValues.getAsString("address"))) {
                    smsValues.put("thread_id", Long.valueOf(getOrCreateThreadId(db,
                            Collections.singletonList(smsValues.getAsString("address")))));
                }
                rowId = db.insert("sms", "body", smsValues);
                if (rowId > 0) {
                    result = ContentUris.withAppendedId(EmessageContract.CONTENT_URI, rowId);
                    updateThreads(db);
                }
                break;
            case MMS_ALL:
                rowId = db.insert("pdu", null, values);
                if (rowId > 0) {
                    result = ContentUris.withAppendedId(MmsAllUris.CONTENT_URI, rowId);
                    updateThreads(db);
                }
                break;
            case MMS_PART:
                ContentValues partValues = new ContentValues(values);
                partValues.put("mid", Long.valueOf(uri.getPathSegments().get(0)));
                rowId = db.insert("part", null, partValues);
                if (rowId > 0) {
                    result = Uri.withAppendedPath(MmsAllUris.CONTENT_URI, "part/" + rowId);
                }
                break;
            case EXPANDED:
                rowId = db.insert("emessage_expanded", null, values);
                if (rowId > 0) {
                    result = ContentUris.withAppendedId(ExpandedMessageUris.CONTENT_URI, rowId);
                }
                break;
            case REFRESH:
                updateThreads(db);
                return ConversationUris.CONTENT_URI;
            default:
                return null;
        }
        if (result != null) {
            notifyChange(result);
        }
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        switch (uriMatcher.match(uri)) {
            case SMS_ALL:
                count = db.delete("sms", selection, selectionArgs);
                break;
            case SMS_ID:
                count = db.delete("sms", concat("_id = " + uri.getLastPathSegment(), selection), selectionArgs);
                break;
            case MMS_ALL:
                count = deletePdus(db, selection, selectionArgs);
                break;
            case MMS_ID:
                count = deletePdus(db, concat("_id = " + uri.getLastPathSegment(), selection), selectionArgs);
                break;
            case CONVERSATIONS:
                count = db.delete("sms", selection, selectionArgs);
                count += deletePdus(db, selection, selectionArgs);
                break;
            case CONVERSATION_MESSAGES:
                String thread = "thread_id = " + Long.parseLong(uri.getLastPathSegment());
                count = db.delete("sms", concat(thread, selection), selectionArgs);
                count += deletePdus(db, concat(thread, selection), selectionArgs);
                break;
            case EXPANDED:
                count = db.delete("emessage_expanded", selection, selectionArgs);
                break;
            case EXPANDED_ID:
                count = db.delete("emessage_expanded", concat("_id = " + uri.getLastPathSegment(), selection), selectionArgs);
                break;
            default:
                return 0;
        }
        if (count > 0) {
            updateThreads(db);
            db.delete("threads", "ralvoto_type = 0 AND message_count = 0", null);
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        boolean threadsChanged = true;
        switch (uriMatcher.match(uri)) {
            case SMS_ALL:
                count = db.update("sms", values, selection, selectionArgs);
                break;
            case SMS_ID:
                count = db.update("sms", values, concat("_id = " + uri.getLastPathSegment(), selection), selectionArgs);
                break;
            case MMS_ALL:
                count = db.update("pdu", values, selection, selectionArgs);
                break;
            case MMS_ID:
                count = db.update("pdu", values, concat("_id = " + uri.getLastPathSegment(), selection), selectionArgs);
                break;
            case CONVERSATIONS:
                count = db.update("threads", values, selection, selectionArgs);
                threadsChanged = false;
                break;
            case CONVERSATION_MESSAGES:
                String thread = "thread_id = " + Long.parseLong(uri.getLastPathSegment());
                count = db.update("sms", values, concat(thread, selection), selectionArgs);
                ContentValues pduValues = filterPduValues(values);
                if (pduValues.size() > 0) {
                    count += db.update("pdu", pduValues, concat(thread, selection), selectionArgs);
                }
                break;
            case EXPANDED:
                count = db.update("emessage_expanded", values, selection, selectionArgs);
                threadsChanged = false;
                break;
            case EXPANDED_ID:
                count = db.update("emessage_expanded", values, concat("_id = " + uri.getLastPathSegment(), selection), selectionArgs);
                threadsChanged = false;
                break;
            default:
                return 0;
        }
        if (count > 0) {
            if (threadsChanged) {
                updateThreads(db);
            }
            notifyChange(uri);
        }
        return count;
    }

    /** Only the read/seen/locked flags are shared by both message tables. */
    private static ContentValues filterPduValues(ContentValues values) {
        ContentValues pdu = new ContentValues();
        String[] shared = { "read", "seen", "locked" };
        for (String key : shared) {
            if (values.containsKey(key)) {
                pdu.put(key, values.getAsInteger(key));
            }
        }
        return pdu;
    }

    private static int deletePdus(SQLiteDatabase db, String selection, String[] selectionArgs) {
        db.delete("addr", "msg_id IN (SELECT _id FROM pdu" + (TextUtils.isEmpty(selection) ? "" : " WHERE " + selection) + ")", selectionArgs);
        db.delete("part", "mid IN (SELECT _id FROM pdu" + (TextUtils.isEmpty(selection) ? "" : " WHERE " + selection) + ")", selectionArgs);
        return db.delete("pdu", selection, selectionArgs);
    }

    private static String concat(String first, String selection) {
        if (TextUtils.isEmpty(selection)) {
            return first;
        }
        return first + " AND (" + selection + ")";
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
        getContext().getContentResolver().notifyChange(MessageUris.CONTENT_URI, null);
        getContext().getContentResolver().notifyChange(ConversationUris.CONTENT_URI, null);
    }

    /**
     * Recomputes count, date (MMS dates are seconds), snippet, read state and unread count of
     * every SMS/MMS thread from its messages.
     */
    static void updateThreads(SQLiteDatabase db) {
        db.execSQL("UPDATE threads SET"
                + " message_count = (SELECT COUNT(*) FROM sms WHERE sms.thread_id = threads._id AND sms.type != 3)"
                + " + (SELECT COUNT(*) FROM pdu WHERE pdu.thread_id = threads._id AND pdu.msg_box != 3),"
                + " unread = (SELECT COUNT(*) FROM sms WHERE sms.thread_id = threads._id AND sms.read = 0 AND sms.type = 1)"
                + " + (SELECT COUNT(*) FROM pdu WHERE pdu.thread_id = threads._id AND pdu.read = 0 AND pdu.msg_box = 1)"
                + " WHERE ralvoto_type = 0");
        db.execSQL("UPDATE threads SET read = CASE WHEN unread > 0 THEN 0 ELSE 1 END WHERE ralvoto_type = 0");
        db.execSQL("UPDATE threads SET date = IFNULL((SELECT MAX(d) FROM"
                + " (SELECT date AS d, thread_id AS t FROM sms WHERE type != 3"
                + " UNION ALL SELECT date * 1000 AS d, thread_id AS t FROM pdu WHERE msg_box != 3)"
                + " WHERE t = threads._id), date) WHERE ralvoto_type = 0");
        db.execSQL("UPDATE threads SET"
                + " snippet = (SELECT s FROM (SELECT IFNULL(sms_snippet, body) AS s, date AS d, thread_id AS t FROM sms WHERE type != 3"
                + " UNION ALL SELECT IFNULL(sub, '') AS s, date * 1000 AS d, thread_id AS t FROM pdu WHERE msg_box != 3)"
                + " WHERE t = threads._id ORDER BY d DESC LIMIT 1),"
                + " has_emoji = IFNULL((SELECT has_emoji FROM sms WHERE sms.thread_id = threads._id AND sms.type != 3"
                + " ORDER BY date DESC LIMIT 1), 0),"
                + " has_attachment = CASE WHEN EXISTS (SELECT 1 FROM pdu WHERE pdu.thread_id = threads._id) THEN 1 ELSE 0 END"
                + " WHERE ralvoto_type = 0 AND message_count > 0");
    }

    private static long getCanonicalAddressId(SQLiteDatabase db, String address, boolean create) {
        Cursor cursor = db.query("canonical_addresses", new String[] { "_id" }, "address = ?",
                new String[] { address }, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        if (!create) {
            return -1L;
        }
        ContentValues values = new ContentValues(1);
        values.put("address", address);
        return db.insert("canonical_addresses", null, values);
    }

    private static String recipientIds(SQLiteDatabase db, List<String> recipients, boolean create) {
        Set<String> seen = new HashSet<String>();
        List<Long> ids = new ArrayList<Long>();
        for (String recipient : recipients) {
            if (TextUtils.isEmpty(recipient) || !seen.add(recipient)) {
                continue;
            }
            long id = getCanonicalAddressId(db, recipient, create);
            if (id < 0) {
                return null;
            }
            ids.add(Long.valueOf(id));
        }
        if (ids.isEmpty()) {
            return null;
        }
        Collections.sort(ids);
        return TextUtils.join(" ", ids);
    }

    private static long findThreadId(SQLiteDatabase db, List<String> recipients) {
        String ids = recipientIds(db, recipients, false);
        if (ids == null) {
            return -1L;
        }
        Cursor cursor = db.query("threads", new String[] { "_id" },
                "recipient_ids = ? AND ralvoto_type = 0", new String[] { ids }, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1L;
        } finally {
            cursor.close();
        }
    }

    /**
     * The thread of exactly these recipients, created (with their canonical addresses) when
     * none exists yet.
     */
    static synchronized long getOrCreateThreadId(SQLiteDatabase db, List<String> recipients) {
        String ids = recipientIds(db, recipients, true);
        if (ids == null) {
            throw new IllegalArgumentException("No recipients");
        }
        Cursor cursor = db.query("threads", new String[] { "_id" },
                "recipient_ids = ? AND ralvoto_type = 0", new String[] { ids }, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put("recipient_ids", ids);
        values.put("snippet", "");
        values.put("date", Long.valueOf(System.currentTimeMillis()));
        values.put("type", Integer.valueOf(ids.indexOf(' ') >= 0 ? 1 : 0));
        for (String recipient : recipients) {
            // the thread of an OTR conversation is a secret one, which compose keeps encrypted
            if (recipient != null && recipient.endsWith("#ralvoto.otr")) {
                values.put("secret", Integer.valueOf(1));
            }
        }
        return db.insert("threads", null, values);
    }
}
