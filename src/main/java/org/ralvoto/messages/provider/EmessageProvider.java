/*
 * Serves three tables of one database (emessage_contacts_filter, ralvoto_timer and
 * emessage_no_user_numbers) through a single URI matcher. The matcher gives each table an odd code
 * for the whole table and the next even code for one row by _id. Query, insert, delete and update
 * each switch on that code to pick the table and, for row codes, the row id, then call SQLite
 * through the helper that onCreate takes from DbHelperProvider, so onCreate must run first. Delete
 * and update notify the request URI only when rows changed, while insert notifies the new row's
 * URI.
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

public class EmessageProvider extends ContentProvider {
    /**
     * Codes are registered in the static block below; a URI that matches no path gives -1 and
     * falls to each switch's default path.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(-1);
    /**
     * Obtained once in onCreate; every CRUD method opens its database from it again on each call.
     */
    private SQLiteOpenHelper dbHelper;

    public boolean onCreate() {
        this.dbHelper = DbHelperProvider.getDbHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    /**
     * Picks the table from the match code, and for row codes 2, 4 and 6 adds an _id filter built
     * from the last path segment. For example, .../ralvoto_timer/7 queries ralvoto_timer with
     * _id=7, ANDed with any selection the caller passes.
     */
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        SQLiteQueryBuilder localSQLiteQueryBuilder = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
            case 1:
                localSQLiteQueryBuilder.setTables("emessage_contacts_filter");
                break;
            case 2:
                localSQLiteQueryBuilder.setTables("emessage_contacts_filter");
                localSQLiteQueryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            case 3:
                localSQLiteQueryBuilder.setTables("ralvoto_timer");
                break;
            case 4:
                localSQLiteQueryBuilder.setTables("ralvoto_timer");
                localSQLiteQueryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            case 5:
                localSQLiteQueryBuilder.setTables("emessage_no_user_numbers");
                break;
            case 6:
                localSQLiteQueryBuilder.setTables("emessage_no_user_numbers");
                localSQLiteQueryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            default:
                // Unmatched URIs, including the bare authority registered as code 0, return null
                // without opening the database.
                return cursor;
        }
        // No grouping or having clause is applied; selection and sort order come straight from the
        // caller.
        cursor = localSQLiteQueryBuilder.query(dbHelper.getReadableDatabase(),
                projection, selection, selectionArgs, null, null, sortOrder);
        return cursor;
    }

    /**
     * Only the whole-table codes 1, 3 and 5 accept inserts; any other code leaves baseUri and
     * dataTable null, so nothing is written and null is returned.
     */
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        Uri rowUri = null;
        Uri baseUri = null;
        String dataTable = null;
        switch (uriMatcher.match(uri)) {
            case 1:
                baseUri = ContactProviderUris.CONTENT_URI;
                dataTable = "emessage_contacts_filter";
                break;
            case 3:
                baseUri = RalvotoTimerUris.CONTENT_URI;
                dataTable = "ralvoto_timer";
                break;
            case 5:
                baseUri = NoUserNumbersUris.CONTENT_URI;
                dataTable = "emessage_no_user_numbers";
                break;
        }
        if ((baseUri != null) && (dataTable != null)) {
            long rowId = db.insert(dataTable, null, values);
            // The new row id is appended to the table's public content URI, not to the request
            // URI; for example, row 12 in ralvoto_timer gives RalvotoTimerUris.CONTENT_URI/12.
            rowUri = Uri.withAppendedPath(baseUri, String.valueOf(rowId));
            if (rowUri != null)
                notifyUriChanged(rowUri);
        }
        return rowUri;
    }

    /**
     * A row code replaces the caller's selection and args with a bound _id parameter, so selection
     * is ignored for table/# URIs. A table code passes the selection through, and a null selection
     * removes every row of that table, as SQLiteDatabase.delete defines.
     */
    public int delete(Uri uri, String selection, String[] whereArgs) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        String rowId = null;
        int rows = 0;
        String dataTable = null;
        switch (uriMatcher.match(uri)) {
            case 1:
                dataTable = "emessage_contacts_filter";
                break;
            case 2:
                rowId = uri.getLastPathSegment();
                dataTable = "emessage_contacts_filter";
                break;
            case 3:
                dataTable = "ralvoto_timer";
                break;
            case 4:
                rowId = uri.getLastPathSegment();
                dataTable = "ralvoto_timer";
                break;
            case 5:
                dataTable = "emessage_no_user_numbers";
                break;
            case 6:
                rowId = uri.getLastPathSegment();
                dataTable = "emessage_no_user_numbers";
                break;
        }
        if (dataTable != null) {
            if (rowId != null) {
                rows = db.delete(dataTable, " _id = ? ", new String[]{rowId});
            } else {
                rows = db.delete(dataTable, selection, whereArgs);
            }
        }
        // Observers hear about the request URI only when at least one row was removed; an
        // unmatched URI leaves rows at 0 and sends nothing.
        if (rows > 0)
            notifyUriChanged(uri);
        return rows;
    }

    /**
     * Routes tables and rows the same way as delete; rows holds the count SQLite reports as
     * changed.
     */
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        String rowId = null;
        int rows = 0;
        String dataTable = null;
        switch (uriMatcher.match(uri)) {
            case 1:
                dataTable = "emessage_contacts_filter";
                break;
            case 2:
                rowId = uri.getLastPathSegment();
                dataTable = "emessage_contacts_filter";
                break;
            case 3:
                dataTable = "ralvoto_timer";
                break;
            case 4:
                rowId = uri.getLastPathSegment();
                dataTable = "ralvoto_timer";
                break;
            case 5:
                dataTable = "emessage_no_user_numbers";
                break;
            case 6:
                rowId = uri.getLastPathSegment();
                dataTable = "emessage_no_user_numbers";
                break;
        }
        if (dataTable != null) {
            if (rowId != null) {
                rows = db.update(dataTable, values, " _id = ? ", new String[]{rowId});
            } else {
                rows = db.update(dataTable, values, selection, selectionArgs);
            }
        }
        if (rows > 0)
            notifyUriChanged(uri);
        return rows;
    }

    static {

        // Codes come in pairs per table, odd for the table and even for table/#. The # wildcard
        // accepts only a digit segment, so every row code carries a numeric last segment.
        uriMatcher.addURI("org.ralvoto.messages.provider.emessage", null, 0);
        uriMatcher.addURI("org.ralvoto.messages.provider.emessage", "emessage_contacts_filter", 1);
        uriMatcher.addURI("org.ralvoto.messages.provider.emessage", "emessage_contacts_filter/#", 2);
        uriMatcher.addURI("org.ralvoto.messages.provider.emessage", "ralvoto_timer", 3);
        uriMatcher.addURI("org.ralvoto.messages.provider.emessage", "ralvoto_timer/#", 4);
        uriMatcher.addURI("org.ralvoto.messages.provider.emessage", "emessage_no_user_numbers", 5);
        uriMatcher.addURI("org.ralvoto.messages.provider.emessage", "emessage_no_user_numbers/#", 6);
    }

    private void notifyUriChanged(Uri uri) {
        // A null observer means every registered observer of the URI is notified.
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
