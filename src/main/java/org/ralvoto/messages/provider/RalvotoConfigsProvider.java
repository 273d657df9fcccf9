/*
 * Exposes the ralvoto_config table at one content URI and passes query, insert, delete and update
 * straight to SQLite with the caller's selection. Each call reopens the database from the helper
 * built in onCreate and keeps it in the database field, so onCreate must come before any request.
 * No change notifications are sent.
 */
package org.ralvoto.messages.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Provider for the single ralvoto_config table; any other URI throws IllegalArgumentException in
 * every method.
 */
public class RalvotoConfigsProvider extends ContentProvider {

    /**
     * The only path the matcher knows; appending an id to it gives no match, so every method
     * throws.
     */
    public static final Uri contentUri = Uri
            .parse("content://org.ralvoto.messages.provider.ralvoto_config/ralvoto_config");

    private RalvotoConfigDbHelper dbHelper;
    private static UriMatcher uriMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);

    private SQLiteDatabase database;

    static {
        uriMatcher.addURI("org.ralvoto.messages.provider.ralvoto_config", "ralvoto_config", 1);
    }

    public boolean onCreate() {
        this.dbHelper = new RalvotoConfigDbHelper(this, getContext());

        return true;
    }

    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // A writable handle is opened even for reads, and the field is overwritten on every call.
        database = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 1:
                return database.query("ralvoto_config", projection, selection,
                        selectionArgs, null, null, sortOrder);
            default:
                throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
        }
    }

    /**
     * Reports the same directory MIME type string as RalvotoIdInfoProvider.
     */
    public String getType(Uri uri) {

        switch (uriMatcher.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/contactlist";
            default:
                throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
        }
    }

    public Uri insert(Uri uri, ContentValues values) {
        database = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 1:
                // key is the null-column hack, so an empty ContentValues still inserts a row with
                // key NULL. The new id is appended to the request URI; for example, id 3 gives
                // .../ralvoto_config/3.
                Uri rowUri = ContentUris.withAppendedId(uri, database.insert("ralvoto_config", "key",
                        values));
                return rowUri;
            default:
                throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
        }

    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        database = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 1:
                // A null selection deletes all rows of the table.
                return database.delete("ralvoto_config", selection, selectionArgs);
            default:
                throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
        }
    }

    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        database = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 1:
                return database.update("ralvoto_config", values, selection, selectionArgs);
            default:
                throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
        }
    }

}
