/*
 * Exposes the ralvoto_id_info table at one content URI and maps query, insert, delete and update
 * directly onto SQLite, returning what SQLite returns. Every call reopens a writable database from
 * the helper created in onCreate and stores it in the database field. No change notifications are
 * sent.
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
 * Provider for the single ralvoto_id_info table; unknown URIs throw IllegalArgumentException.
 */
public class RalvotoIdInfoProvider extends ContentProvider {

    /**
     * Only this exact path matches code 1; a URI with an appended id makes every method throw.
     */
    public static final Uri contentUri = Uri
            .parse("content://org.ralvoto.messages.provider.ralvotoId/ralvoto_id_info");

    private RalvotoIdDbHelper dbHelper;
    private static UriMatcher uriMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);

    private SQLiteDatabase database;

    static {
        uriMatcher.addURI("org.ralvoto.messages.provider.ralvotoId", "ralvoto_id_info", 1);
    }

    public boolean onCreate() {
        this.dbHelper = new RalvotoIdDbHelper(getContext());

        return true;
    }

    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // A writable handle is used even for reads, and the field is replaced on each call.
        database = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 1:
                return database.query("ralvoto_id_info", projection, selection,
                        selectionArgs, null, null, sortOrder);
            default:
                throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
        }
    }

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
                // email is the null-column hack, so an empty ContentValues inserts a row whose
                // email is NULL. The returned id is appended to the request URI.
                Uri rowUri = ContentUris.withAppendedId(uri, database.insert("ralvoto_id_info", "email",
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
                // A null selection removes every row.
                return database.delete("ralvoto_id_info", selection, selectionArgs);
            default:
                throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
        }
    }

    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        database = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 1:
                return database.update("ralvoto_id_info", values, selection, selectionArgs);
            default:
                throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
        }
    }

}
