/*
 * Serves a chat database through a content provider: rooms, group records, occupants, private
 * messages, chat threads and conversation threads. Each create, read, update and delete method
 * turns the URI's match code into a table name, plus a row id for item URIs, and then runs one
 * generic call. A few URIs skip that path and run fixed SQL instead: "init", "threads" and the two
 * count paths. All methods use dbHelper, which onCreate sets. Table queries register
 * NotificationUris.CONTENT_URI, and update notifies that URI after record or private-message
 * changes, so open cursors re-query.
 */
package org.ralvoto.messages.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class EucProvider extends ContentProvider {

    /**
     * Match codes for the URIs below. DIR matches the bare authority and has no table. A URI that
     * matches nothing yields NO_MATCH, which falls to each switch's default.
     */
    private static final int DIR = 0;
    private static final int CHAT_ROOM_DIR = 1;
    private static final int CHAT_ROOM_ITEM = 2;
    private static final int CHAT_RECORD_DIR = 3;
    private static final int CHAT_RECORD_ITEM = 4;
    private static final int CHAT_OCCUPANT_DIR = 5;
    private static final int CHAT_OCCUPANT_ITEM = 6;
    private static final int CHAT_RECORD_COUNT_ITEM = 7;
    private static final int CHAT_PRIVATE_DIR = 8;
    private static final int CHAT_PRIVATE_ITEM = 9;
    private static final int CHAT_THREAD_DIR = 10;
    private static final int CHAT_THREAD_ITEM = 11;
    private static final int CHAT_THREAD_COUNT_ITEM = 12;
    private static final int DIR_THREADS = 13;
    private static final int DIR_INIT =14;

    private static final UriMatcher uriMatcher;
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("org.ralvoto.messages.provider.euc", null, DIR);
        uriMatcher.addURI("org.ralvoto.messages.provider.euc", "chat_room", CHAT_ROOM_DIR);
        uriMatcher.addURI("org.ralvoto.messages.provider.euc", "chat_room/#", CHAT_ROOM_ITEM);
        uriMatcher.addURI("org.ralvoto.messages.provider.euc", "chat_record", CHAT_RECORD_DIR);
        uriMatcher.addURI("org.ralvoto.messages.provider.euc", "chat_record/#", CHAT_RECORD_ITEM);
        uriMatcher.addURI("org.ralvoto.messages.provider.euc", "chat_occupant", CHAT_OCCUPANT_DIR);
        uriMatcher.addURI("org.ralvoto.messages.provider.euc", "chat_occupant/#", CHAT_OCCUPANT_ITEM);
        
        // This path has three segments, so "chat_record/#" never catches it. Its last segment is a
        // room id, not a row id.
        uriMatcher.addURI("org.ralvoto.messages.provider.euc","chat_record/count/#", CHAT_RECORD_COUNT_ITEM);
        uriMatcher.addURI("org.ralvoto.messages.provider.euc", "chat_private", CHAT_PRIVATE_DIR);
        uriMatcher.addURI("org.ralvoto.messages.provider.euc", "chat_private/#", CHAT_PRIVATE_ITEM);
        
        uriMatcher.addURI("org.ralvoto.messages.provider.euc", "chat_thread", CHAT_THREAD_DIR);
        uriMatcher.addURI("org.ralvoto.messages.provider.euc", "chat_thread/#", CHAT_THREAD_ITEM);
        // The last segment is a thread id, and the matching query counts chat_private rows rather
        // than chat_thread rows.
        uriMatcher.addURI("org.ralvoto.messages.provider.euc", "chat_thread/count/#", CHAT_THREAD_COUNT_ITEM);
        
        uriMatcher.addURI("org.ralvoto.messages.provider.euc", "threads", DIR_THREADS);
        uriMatcher.addURI("org.ralvoto.messages.provider.euc", "init", DIR_INIT);
    }
    
    /**
     * Set once in onCreate; every other method reads it.
     */
    private SQLiteOpenHelper dbHelper;

    /**
     * Item URIs delete one row by a bound _id and ignore the caller's selection; dir URIs pass the
     * selection through. DIR and unmatched codes leave table null and return 0. DIR_INIT also
     * leaves table null, so it reports 0 rows and sends no notification even when rows were wiped.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int type = uriMatcher.match(uri);
        int rows = 0;
        String rowId = null;
        String table = null;
        switch (type) {
        case DIR:
            break;
        case CHAT_ROOM_DIR:
            table = "chat_room";
            break;
        case CHAT_ROOM_ITEM:
            table = "chat_room";
            rowId = uri.getLastPathSegment();
            break;
        case CHAT_RECORD_DIR:
            table = "chat_record";
            break;
        case CHAT_RECORD_ITEM:
            table = "chat_record";
            rowId = uri.getLastPathSegment();
            break;
        case CHAT_OCCUPANT_DIR:
            table = "chat_occupant";
            break;
        case CHAT_OCCUPANT_ITEM:
            table = "chat_occupant";
            rowId = uri.getLastPathSegment();
            break;
        case CHAT_PRIVATE_DIR:
            table = "chat_private";
            break;
        case CHAT_PRIVATE_ITEM:
            table = "chat_private";
            rowId = uri.getLastPathSegment();
            break;
        case CHAT_THREAD_DIR:
            table = "chat_thread";
            break;
        case CHAT_THREAD_ITEM:
            table = "chat_thread";
            rowId = uri.getLastPathSegment();
            break;
        case DIR_THREADS:
            table = "threads";
            break;
        case DIR_INIT:
            // Wipe all chat data except the two built-in rooms
            db.beginTransaction();
            try{
                db.execSQL("delete FROM threads where ralvoto_type=1");
                db.execSQL("delete FROM sms where emessage_type=7");
                db.execSQL("delete FROM chat_thread");
                db.execSQL("delete FROM chat_occupant");
                db.execSQL("delete FROM chat_private");
                db.execSQL("delete FROM chat_record");
                db.execSQL("delete FROM chat_room where _id not in (1,2)");
                db.setTransactionSuccessful();
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                db.endTransaction();
            }
            break;
        default:
        }

        if (table != null) {
            if (rowId != null) {
                // For example, …/chat_room/5 deletes only the row with _id 5.
                rows = db.delete(table, " _id = ? ", new String[] { rowId });
            } else {
                rows = db.delete(table, selection, selectionArgs);
            }
        }

        // Listeners are notified only when something was deleted. A threads delete also notifies
        // ConversationUris.CONTENT_URI, the same URI the threads insert and update paths notify.
        if (rows > 0) {
            notifyUriChanged(uri);
            if(type == DIR_THREADS){
                getContext().getContentResolver().notifyChange(ConversationUris.CONTENT_URI,
                        null);
            }
        }

        return rows;
    }

    @Override
    public String getType(Uri uri) {
        // Returns null for every URI, matched or not.
        return null;
    }

    /**
     * Only dir codes that set both localUri and table reach the generic insert. Item codes, DIR,
     * DIR_INIT and unmatched URIs insert nothing and return null, and so does DIR_THREADS, which
     * does its own write.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int type = uriMatcher.match(uri);
        Uri row = null;
        String table = null;
        Uri localUri = null;
        switch (type) {
        case DIR:
            break;
        case CHAT_ROOM_DIR:
            localUri = AccContract.CONTENT_URI;
            table = "chat_room";
            break;
        case CHAT_ROOM_ITEM:
            break;
        case CHAT_RECORD_DIR:
            localUri = ChatRecordUris.CONTENT_URI;
            table = "chat_record";
            break;
        case CHAT_RECORD_ITEM:
            break;
        case CHAT_OCCUPANT_DIR:
            localUri = ChatOccupantUris.CONTENT_URI;
            table = "chat_occupant";
            break;
        case CHAT_OCCUPANT_ITEM:
            break;
        case CHAT_PRIVATE_DIR:
            localUri = ChatPrivateUris.CONTENT_URI;
            table = "chat_private";
            break;
        case CHAT_PRIVATE_ITEM:
            break;
        case CHAT_THREAD_DIR:
            localUri = ChatThreadUris.CONTENT_URI;
            table = "chat_thread";
            break;
        case CHAT_THREAD_ITEM:
            break;
        case DIR_THREADS:
            // Update the existing ralvoto thread for these recipients, or insert a new one
            Cursor c = null;
            try {
                c = db.query("threads",
                        new String[] { "_id" },
                        "recipient_ids = "
                                + values.getAsLong("recipient_ids")+
                                " AND ralvoto_type = 1",
                        null, null, null, null);
                if (c.moveToFirst()) {
                    db.update("threads", values,
                            "recipient_ids = "
                                    + values.getAsLong("recipient_ids") +
                                    " AND ralvoto_type = 1", null);
                } else {
                    db.insert("threads", null, values);
                }
                // Sent after either branch, so conversation lists refresh whether the thread was
                // new or updated.
                getContext().getContentResolver().notifyChange(ConversationUris.CONTENT_URI,
                        null);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            break;
        case DIR_INIT:
            break;
        default:
        }

        if (localUri != null && table != null) {
            // db.insert returns the new row id, or -1 on failure, and that number becomes the last
            // path segment. For example, id 42 in chat_record gives ChatRecordUris.CONTENT_URI/42.
            // Note that chat_room rows are built on AccContract.CONTENT_URI.
            row = Uri.withAppendedPath(localUri, String.valueOf(db.insert(
                    table, null, values)));
            if (row != null) {
                // Observers of the new row's URI are notified, not observers of the request URI.
                notifyUriChanged(row);
            }
        }

        return row;
    }

    @Override
    public boolean onCreate() {
        // This only stores the helper; the database is opened on first use in each method.
        dbHelper = DbHelperProvider.getHelper(getContext());
        return true;
    }

    /**
     * Each case either returns early with null or a raw cursor, or configures qBuilder for the
     * shared query at the end. The caller's projection and selection apply only to that shared
     * query.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {

        Cursor cursor = null;
        SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        switch (uriMatcher.match(uri)) {
        case DIR:
            return cursor;
        case CHAT_ROOM_DIR:
            qBuilder.setTables("chat_room");
            break;
        case CHAT_ROOM_ITEM:
            qBuilder.setTables("chat_room");
            // SQLiteQueryBuilder ANDs this id condition with the caller's selection.
            qBuilder.appendWhere("_id" + "="
                    + uri.getLastPathSegment());
            break;
        case CHAT_RECORD_DIR:
            qBuilder.setTables("chat_record");
            // get index
            String index = uri.getQueryParameter("index");
            String isSleep = uri.getQueryParameter("sleep");
            // With sleep=true, the calling thread blocks for one second before querying. If it is
            // interrupted, the exception is printed and the query still runs.
            if ("true".equals(isSleep)) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // In SQLite, LIMIT -1 means no row limit, so only the OFFSET takes effect: index=20
            // skips the first 20 rows of the caller's order. The text is appended to sortOrder so
            // it follows the ORDER BY. A non-numeric index makes Long.parseLong throw
            // NumberFormatException.
            if (!TextUtils.isEmpty(index)) {
                sortOrder += " LIMIT -1" + " OFFSET " + Long.parseLong(index) ;

            }
            break;
        case CHAT_RECORD_ITEM:
            qBuilder.setTables("chat_record");
            qBuilder.appendWhere("_id" + "="
                    + uri.getLastPathSegment());
            break;
        case CHAT_OCCUPANT_DIR:
            qBuilder.setTables("chat_occupant");
            break;
        case CHAT_OCCUPANT_ITEM:
            qBuilder.setTables("chat_occupant");
            qBuilder.appendWhere("_id" + "="
                    + uri.getLastPathSegment());
            break;
        case CHAT_RECORD_COUNT_ITEM:
            // Returns a single row with a single count column. No notification URI is set, so this
            // cursor does not refresh on changes.
            return db.rawQuery("select count (*) from "
                    + "chat_record"
                    + " where " + "room_id"
                    + " = " + uri.getLastPathSegment(), null);
        case CHAT_PRIVATE_DIR:
            qBuilder.setTables("chat_private");
            break;
        case CHAT_PRIVATE_ITEM:
            qBuilder.setTables("chat_private");
            qBuilder.appendWhere("_id" + "="
                    + uri.getLastPathSegment());
            break;
        case CHAT_THREAD_DIR:
            qBuilder.setTables("chat_thread");
            break;
        case CHAT_THREAD_ITEM:
            qBuilder.setTables("chat_thread");
            qBuilder.appendWhere("_id" + "="
                    + uri.getLastPathSegment());
            break;
        case CHAT_THREAD_COUNT_ITEM:
            return db.rawQuery("select count (*) from "
                    + "chat_private"
                    + " where " + "thread_id"
                    + " = " + uri.getLastPathSegment(), null);
        case DIR_THREADS:
            // Latest message of a room, from both private and group chat
            String room_id = uri.getQueryParameter("roomId");
            if (!TextUtils.isEmpty(room_id)) {
                // Both subqueries are given the same column shape: private rows get type 1 and
                // keep date, while group rows get type 0 and rename content to body and send_date
                // to date, so the UNION lines up.
                String privatetable = "( select  body , has_emoji, 1  as type,content_type, date  from chat_private"
                        + " where thread_id in  (select _id from chat_thread where room_id="
                        + "? )";
                String grouptable = "   union   select content as body ,has_emoji , 0  as type ,content_type,"
                        + " send_date as date from chat_record where room_id= "
                        + "?  )";


                String QUERY = " select body,has_emoji ,type ,content_type,"
                        + "?"
                        + " as room_id from  " + privatetable
                        + grouptable
                        + "  where  room_id in (select recipient_ids from threads where ralvoto_type = 1)"
                        + "  order by date desc limit 1";

                // The three ? are bound in textual order: the room_id literal in the select list,
                // the private subquery's room filter, and the group subquery's room filter. All
                // three get the same value. The outer WHERE keeps the row only when that room id
                // is the recipient_ids of a ralvoto_type 1 thread, so the cursor has zero rows or
                // one.
                cursor = db.rawQuery(QUERY, new String[] { room_id, room_id, room_id });
            }
            return cursor;
        case DIR_INIT:
            return cursor;
        default:
            return cursor;
        }

        // No grouping or having clause; sortOrder may carry the LIMIT/OFFSET added above.
        cursor = qBuilder.query(db, projection, selection, selectionArgs, null,
                null, sortOrder);
        // Every table query watches NotificationUris.CONTENT_URI, whatever the request URI was.
        cursor.setNotificationUri(getContext().getContentResolver(),
                NotificationUris.CONTENT_URI);
        return cursor;
    }

    /**
     * Table and row-id mapping is the same as in delete. DIR, DIR_INIT and unmatched codes update
     * nothing and return 0. A threads update uses the caller's selection.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int type = uriMatcher.match(uri);
        int rows = 0;
        String rowId = null;
        String table = null;
        switch (type) {
        case DIR:
            break;
        case CHAT_ROOM_DIR:
            table = "chat_room";
            break;
        case CHAT_ROOM_ITEM:
            table = "chat_room";
            rowId = uri.getLastPathSegment();
            break;
        case CHAT_RECORD_DIR:
            table = "chat_record";
            break;
        case CHAT_RECORD_ITEM:
            table = "chat_record";
            rowId = uri.getLastPathSegment();
            break;
        case CHAT_OCCUPANT_DIR:
            table = "chat_occupant";
            break;
        case CHAT_OCCUPANT_ITEM:
            table = "chat_occupant";
            rowId = uri.getLastPathSegment();
            break;
        case CHAT_PRIVATE_DIR:
            table = "chat_private";
            break;
        case CHAT_PRIVATE_ITEM:
            table = "chat_private";
            rowId = uri.getLastPathSegment();
            break;
        case CHAT_THREAD_DIR:
            table = "chat_thread";
            break;
        case CHAT_THREAD_ITEM:
            table = "chat_thread";
            rowId = uri.getLastPathSegment();
            break;
        case DIR_THREADS:
            table = "threads";
            break;
        }

        if (table != null) {
            if (rowId != null) {
                rows = db.update(table, values, " _id = ? ",
                        new String[] { rowId });
            } else {
                rows = db.update(table, values, selection, selectionArgs);
            }
        }

        if (rows > 0) {
            notifyUriChanged(uri);
            // a room's pages watch the threads' uri (see query): a message's new status shows there
            if (type == CHAT_RECORD_DIR || type == CHAT_PRIVATE_DIR
                    || type == CHAT_RECORD_ITEM || type == CHAT_PRIVATE_ITEM) {
                notifyUriChanged(NotificationUris.CONTENT_URI);
            }
            // Changes to threads also refresh conversation lists watching
            // ConversationUris.CONTENT_URI.
            if(type == DIR_THREADS){
                getContext().getContentResolver().notifyChange(ConversationUris.CONTENT_URI,
                        null);
            }
        }

        return rows;
    }

    /**
     * Passing a null observer notifies every registered observer of the URI, including the
     * caller's own.
     */
    private void notifyUriChanged(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
