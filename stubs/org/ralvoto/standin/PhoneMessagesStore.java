// Stand-in for the phone's own SMS/MMS store (authorities "sms", "mms" and "mms-sms"), which
// Robolectric lacks: a small SQLite store with the columns and URIs the app queries. A device's
// store, not a rebuild: messages, MMS addresses and parts, threads and canonical addresses.
// Registered by the start and the tests (src/test/java/org/ralvoto/messages/PhoneStores.java).
package org.ralvoto.standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PhoneMessagesStore extends ContentProvider {

    private static final int SMS_ALL = 1;
    private static final int SMS_ID = 2;
    private static final int SMS_BOX = 3;
    private static final int SMS_BOX_ID = 4;
    private static final int SMS_STATUS_ID = 5;
    private static final int MMS_ALL = 10;
    private static final int MMS_ID = 11;
    private static final int MMS_BOX = 12;
    private static final int MMS_ADDR = 13;
    private static final int MMS_PARTS_OF = 14;
    private static final int MMS_PART_ID = 15;
    private static final int MMS_PART_ALL = 16;
    private static final int THREADS = 20;
    private static final int THREAD_MESSAGES = 21;
    private static final int THREAD_RECIPIENTS = 22;
    private static final int CANONICAL_ID = 23;
    private static final int CANONICAL_ALL = 24;
    private static final int THREAD_ID = 25;
    private static final int UNDELIVERED = 26;

    private static final String[] SMS_BOXES = { "", "inbox", "sent", "draft", "outbox", "failed", "queued" };
    private static final String[] MMS_BOXES = { "", "inbox", "sent", "drafts", "outbox" };

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI("sms", null, SMS_ALL);
        MATCHER.addURI("sms", "#", SMS_ID);
        for (int i = 1; i < SMS_BOXES.length; i++) {
            MATCHER.addURI("sms", SMS_BOXES[i], SMS_BOX);
            MATCHER.addURI("sms", SMS_BOXES[i] + "/#", SMS_BOX_ID);
        }
        MATCHER.addURI("sms", "status/#", SMS_STATUS_ID);
        MATCHER.addURI("mms", null, MMS_ALL);
        MATCHER.addURI("mms", "#", MMS_ID);
        for (int i = 1; i < MMS_BOXES.length; i++) {
            MATCHER.addURI("mms", MMS_BOXES[i], MMS_BOX);
        }
        MATCHER.addURI("mms", "#/addr", MMS_ADDR);
        MATCHER.addURI("mms", "#/part", MMS_PARTS_OF);
        MATCHER.addURI("mms", "part", MMS_PART_ALL);
        MATCHER.addURI("mms", "part/#", MMS_PART_ID);
        MATCHER.addURI("mms-sms", "conversations", THREADS);
        MATCHER.addURI("mms-sms", "conversations/#", THREAD_MESSAGES);
        MATCHER.addURI("mms-sms", "conversations/#/recipients", THREAD_RECIPIENTS);
        MATCHER.addURI("mms-sms", "canonical-address/#", CANONICAL_ID);
        MATCHER.addURI("mms-sms", "canonical-addresses", CANONICAL_ALL);
        MATCHER.addURI("mms-sms", "threadID", THREAD_ID);
        MATCHER.addURI("mms-sms", "undelivered", UNDELIVERED);
    }

    private static final Uri SMS_URI = Uri.parse("content://sms");
    private static final Uri MMS_URI = Uri.parse("content://mms");
    private static final Uri MMS_SMS_URI = Uri.parse("content://mms-sms/");

    /** SMS and MMS of all threads in one list; MMS dates (seconds) are given in milliseconds. */
    private static final String MESSAGES_OF_THREADS = "SELECT 'sms' AS transport_type, _id, thread_id,"
            + " address, body, NULL AS sub, date, read, seen, type, NULL AS msg_box, NULL AS m_type, status,"
            + " locked, error_code FROM sms UNION ALL SELECT 'mms' AS transport_type, _id, thread_id,"
            + " NULL AS address, NULL AS body, sub, date * 1000 AS date, read, seen, NULL AS type, msg_box, m_type, st AS status,"
            + " locked, 0 AS error_code FROM pdu";

    private DbHelper helper;

    private static final class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context, "phone-messages.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER,"
                    + " address TEXT, person INTEGER, date INTEGER, date_sent INTEGER DEFAULT 0,"
                    + " protocol INTEGER, read INTEGER DEFAULT 0, status INTEGER DEFAULT -1, type INTEGER,"
                    + " reply_path_present INTEGER, subject TEXT, body TEXT, service_center TEXT,"
                    + " locked INTEGER DEFAULT 0, sub_id INTEGER DEFAULT -1, error_code INTEGER DEFAULT 0,"
                    + " creator TEXT, seen INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE pdu (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER,"
                    + " date INTEGER, date_sent INTEGER DEFAULT 0, msg_box INTEGER, read INTEGER DEFAULT 0,"
                    + " m_id TEXT, sub TEXT, sub_cs INTEGER, ct_t TEXT, ct_l TEXT, exp INTEGER, m_cls TEXT,"
                    + " m_type INTEGER, v INTEGER, m_size INTEGER, pri INTEGER, rr INTEGER, rpt_a INTEGER,"
                    + " resp_st INTEGER, st INTEGER, tr_id TEXT, retr_st INTEGER, retr_txt TEXT,"
                    + " retr_txt_cs INTEGER, read_status INTEGER, ct_cls INTEGER, resp_txt TEXT, d_tm INTEGER,"
                    + " d_rpt INTEGER, locked INTEGER DEFAULT 0, sub_id INTEGER DEFAULT -1, seen INTEGER DEFAULT 0,"
                    + " creator TEXT, text_only INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE addr (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER,"
                    + " contact_id INTEGER, address TEXT, type INTEGER, charset INTEGER)");
            db.execSQL("CREATE TABLE part (_id INTEGER PRIMARY KEY AUTOINCREMENT, mid INTEGER,"
                    + " seq INTEGER DEFAULT 0, ct TEXT, name TEXT, chset INTEGER, cd TEXT, fn TEXT, cid TEXT,"
                    + " cl TEXT, ctt_s INTEGER, ctt_t TEXT, _data TEXT, text TEXT)");
            db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER DEFAULT 0,"
                    + " message_count INTEGER DEFAULT 0, recipient_ids TEXT, snippet TEXT,"
                    + " snippet_cs INTEGER DEFAULT 0, read INTEGER DEFAULT 1, archived INTEGER DEFAULT 0,"
                    + " type INTEGER DEFAULT 0, error INTEGER DEFAULT 0, has_attachment INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        helper = new DbHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case SMS_ID:
            case SMS_BOX_ID:
                return "vnd.android.cursor.item/sms";
            case MMS_ID:
                return "vnd.android.cursor.item/mms";
            case MMS_PART_ID:
                return partContentType(ContentUris.parseId(uri));
            case THREADS:
                return "vnd.android-dir/mms-sms";
            default:
                return null;
        }
    }

    private String partContentType(long partId) {
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT ct FROM part WHERE _id = ?",
                new String[] { String.valueOf(partId) });
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    private static String and(String a, String b) {
        if (TextUtils.isEmpty(a)) {
            return b;
        }
        if (TextUtils.isEmpty(b)) {
            return a;
        }
        return "(" + a + ") AND (" + b + ")";
    }

    private static String[] args(String[] given, String... more) {
        List list = new ArrayList();
        if (more != null) {
            Collections.addAll(list, more);
        }
        if (given != null) {
            Collections.addAll(list, given);
        }
        return list.isEmpty() ? null : (String[]) list.toArray(new String[list.size()]);
    }

    private static int smsBox(Uri uri) {
        String box = uri.getPathSegments().get(0);
        for (int i = 1; i < SMS_BOXES.length; i++) {
            if (SMS_BOXES[i].equals(box)) {
                return i;
            }
        }
        return 0;
    }

    private static int mmsBox(Uri uri) {
        String box = uri.getPathSegments().get(0);
        for (int i = 1; i < MMS_BOXES.length; i++) {
            if (MMS_BOXES[i].equals(box)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        String table;
        String where = selection;
        String[] whereArgs = selectionArgs;
        switch (MATCHER.match(uri)) {
            case SMS_ALL:
                table = "sms";
                break;
            case SMS_ID:
            case SMS_STATUS_ID:
                table = "sms";
                where = and("_id = ?", selection);
                whereArgs = args(selectionArgs, uri.getLastPathSegment());
                break;
            case SMS_BOX:
                table = "sms";
                where = and("type = ?", selection);
                whereArgs = args(selectionArgs, String.valueOf(smsBox(uri)));
                break;
            case SMS_BOX_ID:
                table = "sms";
                where = and("_id = ?", selection);
                whereArgs = args(selectionArgs, uri.getLastPathSegment());
                break;
            case MMS_ALL:
                table = "pdu";
                break;
            case MMS_ID:
                table = "pdu";
                where = and("_id = ?", selection);
                whereArgs = args(selectionArgs, uri.getLastPathSegment());
                break;
            case MMS_BOX:
                table = "pdu";
                where = and("msg_box = ?", selection);
                whereArgs = args(selectionArgs, String.valueOf(mmsBox(uri)));
                break;
            case MMS_ADDR:
                table = "addr";
                where = and("msg_id = ?", selection);
                whereArgs = args(selectionArgs, uri.getPathSegments().get(0));
                break;
            case MMS_PARTS_OF:
                table = "part";
                where = and("mid = ?", selection);
                whereArgs = args(selectionArgs, uri.getPathSegments().get(0));
                break;
            case MMS_PART_ALL:
                table = "part";
                break;
            case MMS_PART_ID:
                table = "part";
                where = and("_id = ?", selection);
                whereArgs = args(selectionArgs, uri.getLastPathSegment());
                break;
            case THREADS:
            case THREAD_RECIPIENTS:
                table = "threads";
                if (MATCHER.match(uri) == THREAD_RECIPIENTS) {
                    where = and("_id = ?", selection);
                    whereArgs = args(selectionArgs, uri.getPathSegments().get(1));
                }
                break;
            case THREAD_MESSAGES:
                table = "(" + MESSAGES_OF_THREADS + ")";
                where = and("thread_id = ?", selection);
                whereArgs = args(selectionArgs, uri.getLastPathSegment());
                break;
            case CANONICAL_ID:
                table = "canonical_addresses";
                where = and("_id = ?", selection);
                whereArgs = args(selectionArgs, uri.getLastPathSegment());
                if (projection == null) {
                    projection = new String[] { "address" };
                }
                break;
            case CANONICAL_ALL:
                table = "canonical_addresses";
                break;
            case THREAD_ID: {
                Set recipients = new LinkedHashSet(uri.getQueryParameters("recipient"));
                MatrixCursor cursor = new MatrixCursor(new String[] { "_id" });
                if (!recipients.isEmpty()) {
                    cursor.addRow(new Object[] { Long.valueOf(threadFor(recipients)) });
                }
                return cursor;
            }
            case UNDELIVERED:
                table = "(" + MESSAGES_OF_THREADS + ")";
                where = and("type IN (4, 5, 6) OR msg_box = 4", selection);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        Cursor cursor = db.query(table, projection, where, whereArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /** The thread of the given set of recipients, made (with their canonical addresses) when new. */
    private synchronized long threadFor(Set recipients) {
        SQLiteDatabase db = helper.getWritableDatabase();
        List ids = new ArrayList();
        for (Object r : recipients) {
            String address = String.valueOf(r).trim();
            if (address.length() == 0) {
                continue;
            }
            Long id = canonicalId(db, address);
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }
        if (ids.isEmpty()) {
            throw new IllegalArgumentException("No recipients");
        }
        Collections.sort(ids);
        String recipientIds = TextUtils.join(" ", ids);
        Cursor c = db.rawQuery("SELECT _id FROM threads WHERE recipient_ids = ?", new String[] { recipientIds });
        try {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        } finally {
            c.close();
        }
        ContentValues values = new ContentValues();
        values.put("recipient_ids", recipientIds);
        values.put("date", Long.valueOf(System.currentTimeMillis()));
        values.put("type", Integer.valueOf(ids.size() > 1 ? 1 : 0));
        return db.insert("threads", null, values);
    }

    /** Same address: e-mail addresses case-blind, phone numbers by the phone's loose match. */
    private static boolean sameAddress(String a, String b) {
        if (a.indexOf('@') >= 0 || b.indexOf('@') >= 0) {
            return a.equalsIgnoreCase(b);
        }
        return PhoneContactsStore.sameNumber(a, b);
    }

    private static Long canonicalId(SQLiteDatabase db, String address) {
        Cursor c = db.rawQuery("SELECT _id, address FROM canonical_addresses", null);
        try {
            while (c.moveToNext()) {
                if (sameAddress(address, c.getString(1))) {
                    return Long.valueOf(c.getLong(0));
                }
            }
        } finally {
            c.close();
        }
        ContentValues values = new ContentValues();
        values.put("address", address);
        return Long.valueOf(db.insert("canonical_addresses", null, values));
    }

    /** Message count, date, snippet and read state of a thread; a thread left empty is dropped. */
    private void updateThread(SQLiteDatabase db, long threadId) {
        String[] id = new String[] { String.valueOf(threadId) };
        Cursor c = db.rawQuery("SELECT COUNT(*), MAX(date), SUM(read = 0) FROM (" + MESSAGES_OF_THREADS
                + ") WHERE thread_id = ? AND (type IS NULL OR type != 3)", id);
        try {
            c.moveToFirst();
            int count = c.getInt(0);
            if (count == 0) {
                Cursor drafts = db.rawQuery("SELECT COUNT(*) FROM sms WHERE thread_id = ?", id);
                int left = drafts.moveToFirst() ? drafts.getInt(0) : 0;
                drafts.close();
                if (left == 0) {
                    db.delete("threads", "_id = ?", id);
                    return;
                }
            }
            ContentValues values = new ContentValues();
            values.put("message_count", Integer.valueOf(count));
            if (!c.isNull(1)) {
                values.put("date", Long.valueOf(c.getLong(1)));
            }
            values.put("read", Integer.valueOf(c.getInt(2) > 0 ? 0 : 1));
            Cursor last = db.rawQuery("SELECT body, sub FROM (" + MESSAGES_OF_THREADS
                    + ") WHERE thread_id = ? ORDER BY date DESC LIMIT 1", id);
            if (last.moveToFirst()) {
                values.put("snippet", last.isNull(0) ? last.getString(1) : last.getString(0));
            }
            last.close();
            Cursor parts = db.rawQuery("SELECT COUNT(*) FROM part, pdu WHERE part.mid = pdu._id"
                    + " AND pdu.thread_id = ? AND part.ct NOT IN ('text/plain', 'application/smil')", id);
            values.put("has_attachment", Integer.valueOf(parts.moveToFirst() && parts.getInt(0) > 0 ? 1 : 0));
            parts.close();
            db.update("threads", values, "_id = ?", id);
        } finally {
            c.close();
        }
    }

    private List threadsOf(SQLiteDatabase db, String table, String where, String[] whereArgs) {
        List ids = new ArrayList();
        Cursor c = db.query(true, table, new String[] { "thread_id" }, where, whereArgs, null, null, null, null);
        try {
            while (c.moveToNext()) {
                if (!c.isNull(0)) {
                    ids.add(Long.valueOf(c.getLong(0)));
                }
            }
        } finally {
            c.close();
        }
        return ids;
    }

    private void changed(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
        getContext().getContentResolver().notifyChange(MMS_SMS_URI, null);
    }

    @Override
    public Uri insert(Uri uri, ContentValues initial) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = initial != null ? new ContentValues(initial) : new ContentValues();
        int match = MATCHER.match(uri);
        switch (match) {
            case SMS_ALL:
            case SMS_BOX: {
                if (match == SMS_BOX) {
                    values.put("type", Integer.valueOf(smsBox(uri)));
                }
                if (!values.containsKey("type")) {
                    values.put("type", Integer.valueOf(1));
                }
                boolean inbox = values.getAsInteger("type").intValue() == 1;
                if (!values.containsKey("date")) {
                    values.put("date", Long.valueOf(System.currentTimeMillis()));
                }
                if (!values.containsKey("read")) {
                    values.put("read", Integer.valueOf(inbox ? 0 : 1));
                }
                if (!values.containsKey("seen")) {
                    values.put("seen", Integer.valueOf(inbox ? 0 : 1));
                }
                Long threadId = values.getAsLong("thread_id");
                if ((threadId == null || threadId.longValue() <= 0) && !TextUtils.isEmpty(values.getAsString("address"))) {
                    Set recipients = new LinkedHashSet();
                    Collections.addAll(recipients, values.getAsString("address").split(";"));
                    values.put("thread_id", Long.valueOf(threadFor(recipients)));
                }
                long id = db.insert("sms", null, values);
                if (id < 0) {
                    return null;
                }
                if (values.getAsLong("thread_id") != null) {
                    updateThread(db, values.getAsLong("thread_id").longValue());
                }
                changed(SMS_URI);
                return ContentUris.withAppendedId(SMS_URI, id);
            }
            case MMS_ALL:
            case MMS_BOX: {
                if (match == MMS_BOX) {
                    values.put("msg_box", Integer.valueOf(mmsBox(uri)));
                }
                if (!values.containsKey("date")) {
                    values.put("date", Long.valueOf(System.currentTimeMillis() / 1000));
                }
                long id = db.insert("pdu", null, values);
                if (id < 0) {
                    return null;
                }
                if (values.getAsLong("thread_id") != null) {
                    updateThread(db, values.getAsLong("thread_id").longValue());
                }
                changed(MMS_URI);
                return ContentUris.withAppendedId(MMS_URI, id);
            }
            case MMS_ADDR: {
                long msgId = Long.parseLong(uri.getPathSegments().get(0));
                values.put("msg_id", Long.valueOf(msgId));
                long id = db.insert("addr", null, values);
                assignMmsThread(db, msgId);
                return Uri.parse("content://mms/" + msgId + "/addr/" + id);
            }
            case MMS_PARTS_OF: {
                long msgId = Long.parseLong(uri.getPathSegments().get(0));
                values.put("mid", Long.valueOf(msgId));
                long id = db.insert("part", null, values);
                ContentValues data = new ContentValues();
                data.put("_data", partFile(id).getAbsolutePath());
                db.update("part", data, "_id = ?", new String[] { String.valueOf(id) });
                changed(MMS_URI);
                return Uri.parse("content://mms/part/" + id);
            }
            default:
                throw new UnsupportedOperationException("Cannot insert into " + uri);
        }
    }

    /** An MMS stored without a thread gets the thread of its addresses (sender for inbox, else recipients). */
    private void assignMmsThread(SQLiteDatabase db, long msgId) {
        String[] id = new String[] { String.valueOf(msgId) };
        Cursor c = db.rawQuery("SELECT thread_id, msg_box FROM pdu WHERE _id = ?", id);
        try {
            if (!c.moveToFirst() || (!c.isNull(0) && c.getLong(0) > 0)) {
                return;
            }
            boolean inbox = c.getInt(1) == 1;
            Cursor a = db.rawQuery("SELECT address FROM addr WHERE msg_id = ? AND type IN ("
                    + (inbox ? "137" : "151, 130, 129") + ")", id);
            Set recipients = new LinkedHashSet();
            while (a.moveToNext()) {
                String address = a.getString(0);
                if (!TextUtils.isEmpty(address) && !"insert-address-token".equals(address)) {
                    recipients.add(address);
                }
            }
            a.close();
            if (!recipients.isEmpty()) {
                long threadId = threadFor(recipients);
                ContentValues values = new ContentValues();
                values.put("thread_id", Long.valueOf(threadId));
                db.update("pdu", values, "_id = ?", id);
                updateThread(db, threadId);
            }
        } finally {
            c.close();
        }
    }

    private File partFile(long partId) {
        File dir = new File(getContext().getFilesDir(), "phone-mms-parts");
        dir.mkdirs();
        return new File(dir, "PART_" + partId);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != MMS_PART_ID) {
            throw new FileNotFoundException(uri.toString());
        }
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT _data FROM part WHERE _id = ?",
                new String[] { uri.getLastPathSegment() });
        String path = null;
        try {
            if (c.moveToFirst()) {
                path = c.getString(0);
            }
        } finally {
            c.close();
        }
        if (path == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String table;
        String where = selection;
        String[] whereArgs = selectionArgs;
        Uri notify;
        switch (MATCHER.match(uri)) {
            case SMS_ALL:
                table = "sms";
                notify = SMS_URI;
                break;
            case SMS_ID:
            case SMS_BOX_ID:
            case SMS_STATUS_ID:
                table = "sms";
                where = and("_id = ?", selection);
                whereArgs = args(selectionArgs, uri.getLastPathSegment());
                notify = SMS_URI;
                break;
            case SMS_BOX:
                table = "sms";
                where = and("type = ?", selection);
                whereArgs = args(selectionArgs, String.valueOf(smsBox(uri)));
                notify = SMS_URI;
                break;
            case MMS_ALL:
                table = "pdu";
                notify = MMS_URI;
                break;
            case MMS_ID:
                table = "pdu";
                where = and("_id = ?", selection);
                whereArgs = args(selectionArgs, uri.getLastPathSegment());
                notify = MMS_URI;
                break;
            case MMS_PART_ID:
                table = "part";
                where = and("_id = ?", selection);
                whereArgs = args(selectionArgs, uri.getLastPathSegment());
                notify = MMS_URI;
                break;
            case THREADS:
                return db.update("threads", values, selection, selectionArgs);
            default:
                throw new UnsupportedOperationException("Cannot update " + uri);
        }
        List before = "part".equals(table) ? new ArrayList() : threadsOf(db, table, where, whereArgs);
        int count = db.update(table, values, where, whereArgs);
        if (count > 0) {
            Set threads = new LinkedHashSet(before);
            if (!"part".equals(table)) {
                threads.addAll(threadsOf(db, table, where, whereArgs));
            }
            for (Object t : threads) {
                updateThread(db, ((Long) t).longValue());
            }
            changed(notify);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int count = 0;
        List threads;
        switch (MATCHER.match(uri)) {
            case SMS_ALL:
            case SMS_ID:
            case SMS_BOX:
            case SMS_BOX_ID: {
                String where = selection;
                String[] whereArgs = selectionArgs;
                int match = MATCHER.match(uri);
                if (match == SMS_ID || match == SMS_BOX_ID) {
                    where = and("_id = ?", selection);
                    whereArgs = args(selectionArgs, uri.getLastPathSegment());
                } else if (match == SMS_BOX) {
                    where = and("type = ?", selection);
                    whereArgs = args(selectionArgs, String.valueOf(smsBox(uri)));
                }
                threads = threadsOf(db, "sms", where, whereArgs);
                count = db.delete("sms", where, whereArgs);
                break;
            }
            case MMS_ALL:
            case MMS_ID:
            case MMS_BOX: {
                String where = selection;
                String[] whereArgs = selectionArgs;
                if (MATCHER.match(uri) == MMS_ID) {
                    where = and("_id = ?", selection);
                    whereArgs = args(selectionArgs, uri.getLastPathSegment());
                } else if (MATCHER.match(uri) == MMS_BOX) {
                    where = and("msg_box = ?", selection);
                    whereArgs = args(selectionArgs, String.valueOf(mmsBox(uri)));
                }
                threads = threadsOf(db, "pdu", where, whereArgs);
                count = deleteMms(db, where, whereArgs);
                break;
            }
            case MMS_PART_ID: {
                File f = partFile(Long.parseLong(uri.getLastPathSegment()));
                f.delete();
                return db.delete("part", "_id = ?", new String[] { uri.getLastPathSegment() });
            }
            case THREADS:
            case THREAD_MESSAGES: {
                threads = new ArrayList();
                if (MATCHER.match(uri) == THREAD_MESSAGES) {
                    threads.add(Long.valueOf(uri.getLastPathSegment()));
                } else {
                    Cursor c = db.query("threads", new String[] { "_id" }, selection, selectionArgs, null, null, null);
                    while (c.moveToNext()) {
                        threads.add(Long.valueOf(c.getLong(0)));
                    }
                    c.close();
                }
                for (Object t : threads) {
                    String[] id = new String[] { String.valueOf(t) };
                    count += db.delete("sms", "thread_id = ? AND locked = 0", id);
                    count += deleteMms(db, "thread_id = ? AND locked = 0", id);
                }
                break;
            }
            default:
                throw new UnsupportedOperationException("Cannot delete " + uri);
        }
        for (Object t : threads) {
            updateThread(db, ((Long) t).longValue());
        }
        if (count > 0) {
            changed(uri);
        }
        return count;
    }

    private int deleteMms(SQLiteDatabase db, String where, String[] whereArgs) {
        Cursor c = db.query("pdu", new String[] { "_id" }, where, whereArgs, null, null, null);
        try {
            while (c.moveToNext()) {
                String[] id = new String[] { c.getString(0) };
                Cursor p = db.rawQuery("SELECT _data FROM part WHERE mid = ?", id);
                while (p.moveToNext()) {
                    if (p.getString(0) != null) {
                        new File(p.getString(0)).delete();
                    }
                }
                p.close();
                db.delete("part", "mid = ?", id);
                db.delete("addr", "msg_id = ?", id);
            }
        } finally {
            c.close();
        }
        return db.delete("pdu", where, whereArgs);
    }
}
