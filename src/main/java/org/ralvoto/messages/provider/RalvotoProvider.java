/*
 * Manages the ralvoto_users table through five URI shapes: the bare authority and user for the
 * whole table, a numeric id either directly or under user/, and jid/ followed by a number. Delete
 * and update turn the id forms into an _id or j_id selection that replaces the caller's, and query
 * ANDs it with the caller's. Insert accepts only the whole-table forms. Update and insert stamp
 * update_time with the current time before writing, and successful writes notify the content
 * resolver.
 */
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
import android.util.Log;

/**
 * Provider over the ralvoto_users table, shared through DbHelperProvider with EmessageProvider;
 * rows are addressed by _id or by j_id.
 */
public class RalvotoProvider extends ContentProvider {
    /**
     * An unmatched URI gives -1: delete and update throw on it, insert logs and returns null, and
     * query logs and returns null.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(-1);
    public static final Uri contentUri = Uri.parse("content://org.ralvoto.messages.provider.ralvoto");
    private SQLiteOpenHelper dbHelper;

    public boolean onCreate() {
        this.dbHelper = DbHelperProvider.getDbHelper(getContext());
        return true;
    }

    public String getType(Uri uri) {
        // The same wildcard type is returned for every URI, matched or not.
        return "*/*";
    }

    public int delete(Uri uri, String selection, String[] whereArgs) {
        int match = uriMatcher.match(uri);
        if (match == -1) {
            throw new IllegalArgumentException("Unknown URL");
        }
        String logString = "match=" + match;
        switch (match) {
            case 0:
            case 2:
                // A whole-table delete needs a selection; with null, nothing is deleted and 0 is
                // returned, so a null selection never clears the table.
                if (selection == null) {
                    return 0;
                }
                break;
            case 1:
            case 3:
                // parseId reads the last segment as a long; for example, .../user/42 yields
                // _id=42, and the caller's selection and args are discarded.
                selection = "_id=" + ContentUris.parseId(uri);
                whereArgs = null;
                break;
            case 4:
                // The j_id value is taken verbatim from the last segment, which the jid/# pattern
                // limits to digits.
                selection = "j_id=" + uri.getLastPathSegment();
                whereArgs = null;
                break;
            default:
                Log.e("RalvotoProvider", "query: invalid request: " + uri);
                return 0;
        }
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        int count = db.delete("ralvoto_users", selection, whereArgs);
        // Notifies even when count is 0, whereas update notifies only on a positive count.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    public int update(Uri uri, ContentValues values, String selection, String[] whereArgs) {
        int match = uriMatcher.match(uri);
        if (match == -1) {
            throw new IllegalArgumentException("Unknown URL");
        }
        String logString = "match=" + match + " uri=" + uri;
        switch (match) {
            case 0:
            case 2:
                if (selection == null) {
                    return 0;
                }
                break;
            case 1:
            case 3:
                selection = "_id=" + ContentUris.parseId(uri);
                whereArgs = null;
                logString = "_id=" + ContentUris.parseId(uri);
                break;
            case 4:
                selection = "j_id=" + uri.getLastPathSegment();
                whereArgs = null;
                break;
            default:
                Log.e("RalvotoProvider", "query: invalid request: " + uri);
                return 0;
        }
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        // Writes into the caller's ContentValues: update_time is always overwritten with the
        // current epoch milliseconds, so every update changes that column.
        values.put("update_time", Long.valueOf(System.currentTimeMillis()));
        int count = db.update("ralvoto_users", values, selection, whereArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        logString = "count=" + count;
        return count;
    }

    public Uri insert(Uri uri, ContentValues initialValues) {
        Uri rowUri = null;
        int match = uriMatcher.match(uri);
        String logString = "match=" + match;
        switch (match) {
            case 0:
            case 2:
                // Inserts are taken only on table URIs; the id forms log and return null.
                SQLiteDatabase db = this.dbHelper.getWritableDatabase();
                initialValues.put("update_time", Long.valueOf(System.currentTimeMillis()));
                long rowID = db.insert("ralvoto_users", "_id", initialValues);
                // SQLite returns -1 on failure, so only a positive id produces a URI and a
                // notification.
                if (rowID > 0L) {
                    rowUri = ContentUris.withAppendedId(contentUri, rowID);
                    getContext().getContentResolver().notifyChange(rowUri, null);
                }
                logString = "rowID=" + rowID;
                break;
            default:
                Log.e("RalvotoProvider", "insert: invalid request: " + uri);
        }
        return rowUri;
    }

    /**
     * Row forms add their filter with appendWhere, so it is ANDed with any caller selection rather
     * than replacing it as delete and update do.
     */
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        int match = uriMatcher.match(uri);
        String logString = "match=" + match + " uri=" + uri;
        switch (match) {
            case 0:
            case 2:
                qb.setTables("ralvoto_users");
                break;
            case 1:
            case 3:
                qb.setTables("ralvoto_users");
                qb.appendWhere("_id=" + ContentUris.parseId(uri));
                logString = "id=" + ContentUris.parseId(uri);
                break;
            case 4:
                qb.setTables("ralvoto_users");
                qb.appendWhere("j_id=" + uri.getLastPathSegment());
                logString = "jid=" + uri.getLastPathSegment();
                break;
            default:
                Log.e("RalvotoProvider", "query: invalid request: " + uri);
                return cursor;
        }
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        return cursor;
    }

    static {
        // # matches only a numeric segment, so user maps to 2 and not 1, and .../jid/9 maps to 4.
        uriMatcher.addURI("org.ralvoto.messages.provider.ralvoto", null, 0);
        uriMatcher.addURI("org.ralvoto.messages.provider.ralvoto", "#", 1);
        uriMatcher.addURI("org.ralvoto.messages.provider.ralvoto", "user", 2);
        uriMatcher.addURI("org.ralvoto.messages.provider.ralvoto", "user/#", 3);
        uriMatcher.addURI("org.ralvoto.messages.provider.ralvoto", "jid/#", 4);
    }
}
