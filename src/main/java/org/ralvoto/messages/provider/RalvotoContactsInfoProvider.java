/*
 * Serves two contact tables from ralvoto_messages_contacts.db and chooses the table by match code:
 * 1 for messages_contacts and 2 for message_contacts_room. The writable database is opened once in
 * onCreate and kept in a field that every method uses directly. Caller selections go to SQLite
 * unchanged. Any code other than 1 or 2 throws IllegalArgumentException, and no method sends
 * change notifications.
 */
package org.ralvoto.messages.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

/**
 * Provider for two contact tables in ralvoto_messages_contacts.db, addressed by index into
 * tableNames.
 */
public class RalvotoContactsInfoProvider extends ContentProvider {
    private static final UriMatcher uriMatcher = new UriMatcher(-1);
    /**
     * Order matters: index 0 backs code 1 and messagesContactsUri, and index 1 backs code 2 and
     * contactsRoomUri.
     */
    private static final String[] tableNames = new String[]{"messages_contacts",
            "message_contacts_room"};
    public static final Uri messagesContactsUri = Uri
            .parse("content://org.ralvoto.messages.provider.contacts/" + tableNames[0]);
    public static final Uri contactsRoomUri = Uri
            .parse("content://org.ralvoto.messages.provider.contacts/" + tableNames[1]);

    private SQLiteDatabase database;
    private SQLiteOpenHelper dbHelper;


    public boolean onCreate() {
        dbHelper = new ContactsDbHelper(getContext(), "ralvoto_messages_contacts.db");
        // The handle is opened here once rather than per call; if opening fails, the exception is
        // logged and onCreate still returns true, leaving database unset.
        try {
            this.database = dbHelper.getWritableDatabase();
        } catch (Exception e) {
            Log.e("kestrel", " onCreate .Exception..");
            e.printStackTrace();
        }
        return true;
    }

    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        switch (uriMatcher.match(uri)) {
            case 1:
                return database.query(tableNames[0], projection, selection, selectionArgs,
                        null, null, sortOrder);
            case 2:
                return database.query(tableNames[1], projection, selection, selectionArgs,
                        null, null, sortOrder);
            default:
                throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
        }
    }

    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 1:
                // Each table reports its own directory MIME type.
                return "vnd.android.cursor.dir/ralvoto_contacts_list";
            case 2:
                return "vnd.android.cursor.dir/ralvoto_contacts_room";
            default:
                throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
        }
    }

    public Uri insert(Uri uri, ContentValues values) {
        switch (uriMatcher.match(uri)) {
            case 1:
                // contacts is the null-column hack, so an empty ContentValues still writes a row.
                // The returned id is appended to the request URI; for example, row 8 gives
                // .../messages_contacts/8.
                return ContentUris.withAppendedId(uri, database.insert(tableNames[0],
                        "contacts", values));
            case 2:
                return ContentUris.withAppendedId(uri, database.insert(tableNames[1],
                        "contacts", values));
            default:
                throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
        }
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        switch (uriMatcher.match(uri)) {
            case 1:
                // A null selection clears the whole table.
                return database.delete(tableNames[0], selection, selectionArgs);
            case 2:
                return database.delete(tableNames[1], selection, selectionArgs);
            default:
                throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
        }
    }

    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        switch (uriMatcher.match(uri)) {
            case 1:
                return database.update(tableNames[0], values, selection, selectionArgs);
            case 2:
                return database.update(tableNames[1], values, selection, selectionArgs);
            default:
                throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
        }
    }

    static {
        // Codes 1 and 2 are the tableNames index plus one, which the switches above rely on.
        uriMatcher.addURI("org.ralvoto.messages.provider.contacts", tableNames[0], 1);
        uriMatcher.addURI("org.ralvoto.messages.provider.contacts", tableNames[0] + "/#", 11);
        uriMatcher.addURI("org.ralvoto.messages.provider.contacts", tableNames[1], 2);
        uriMatcher.addURI("org.ralvoto.messages.provider.contacts", tableNames[1] + "/#", 12);
    }
}
