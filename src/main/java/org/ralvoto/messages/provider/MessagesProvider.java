/*
 * Serves two tables, messages and messages_address, from their own database file through a content
 * provider. Each table has a collection URI and a single-row URI. Match codes are chosen so that
 * code % 10 is the index into tableNames, which lets delete, query and update pick the table
 * without a switch. Single-row operations add an _id condition, taken from the path's second
 * segment, to the caller's clause. Writes notify the URI they touched, and query cursors watch the
 * request URI.
 */
package org.ralvoto.messages.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

public class MessagesProvider extends ContentProvider {
    private static final String AUTHORITY = "org.ralvoto.messages.provider.me";

    private static final String[] tableNames = { "messages",
            "messages_address" };

    public static final Uri messagesUri;
    public static final Uri messagesAddressUri;

    /**
     * Collection codes 0 and 1 index tableNames directly. Single-row codes 10 and 11 reduce to the
     * same indexes: 10 % 10 = 0 is messages and 11 % 10 = 1 is messages_address. Any new code must
     * keep this mapping.
     */
    private static final int MESSAGE_ONE = 10, MESSAGE_COLLECTION = 0, MESSAGE_ADDRESS_ONE = 11,
            MESSAGE_ADDRESS_COLLECTION = 1;

    /**
     * A UriMatcher instance
     */
    private static final UriMatcher uriMatcher;
    static {
        // Public URIs are the authority plus a table name; single-row URIs append the id.
        messagesUri = Uri.parse("content://" + AUTHORITY + "/" + tableNames[0]);

        messagesAddressUri = Uri.parse("content://" + AUTHORITY + "/" + tableNames[1]);

        // Create and initialize URI matcher.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, tableNames[0], MESSAGE_COLLECTION);
        uriMatcher.addURI(AUTHORITY, tableNames[0] + "/#", MESSAGE_ONE);
        uriMatcher.addURI(AUTHORITY, tableNames[1], MESSAGE_ADDRESS_COLLECTION);
        uriMatcher.addURI(AUTHORITY, tableNames[1] + "/#", MESSAGE_ADDRESS_ONE);
    }

    /**
     * Default columns selected from the database
     */
    public static final String[] defaultProjection = new String[] {"_id", "title"
    };

    private SQLiteOpenHelper dbHelper;

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        // DB Helper
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        //Uri matching
        int uriType = uriMatcher.match(uri);
        // This check must come first: NO_MATCH is -1, and -1 % 10 is -1 in Java, which would be an
        // invalid index into tableNames.
        if (uriType == UriMatcher.NO_MATCH)
            throw new IllegalArgumentException("Unknown URL");

        if (uriType == MESSAGE_ONE || uriType == MESSAGE_ADDRESS_ONE) {
            StringBuilder myWhere = new StringBuilder();
            if (where != null && where.length() > 0) {
                myWhere.append("( ").append(where).append(" ) AND ");
            }

            // For …/messages/7 the path segments are [messages, 7], so a caller clause x becomes
            // "( x ) AND _id = 7".
            String rowIdString = uri.getPathSegments().get(1);

            myWhere.append("_id").append(" = ").append(rowIdString);
            where = myWhere.toString();
        }
        int count = db.delete(tableNames[uriType % 10], where, whereArgs);

        // Notify change
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Unknown URIs throw here rather than returning null.
        switch (uriMatcher.match(uri)) {
        case MESSAGE_COLLECTION:
            return "vnd.android.cursor.dir/reminder";
        case MESSAGE_ONE:
            return "vnd.android.cursor.item/reminder";
        case MESSAGE_ADDRESS_COLLECTION:
            return "vnd.android.cursor.dir/list";
        case MESSAGE_ADDRESS_ONE:
            return "vnd.android.cursor.item/list";
        default:
            throw new IllegalArgumentException("Unknown URL");
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        long id = 0;

        Uri result = null;
        switch (uriMatcher.match(uri)) {
        case MESSAGE_COLLECTION:
            // The "url" column lets an empty ContentValues still insert a row, with NULL in url.
            // On failure db.insert returns -1, result stays null and the method throws, just as it
            // does for single-row URIs.
            id = db.insert(tableNames[0], "url", values);
            if (id > 0) {
                result = ContentUris.withAppendedId(messagesUri, id);
            }
            break;
        case MESSAGE_ADDRESS_COLLECTION:
            id = db.insert(tableNames[1], "url", values);
            if (id > 0) {
                result = ContentUris.withAppendedId(messagesAddressUri, id);
            }
            break;
        default:
            throw new IllegalArgumentException("Unknown URL: " + uri);
        }

        if (result == null)
            throw new IllegalArgumentException("Unknown URL: " + uri);

        // Notify change
        getContext().getContentResolver().notifyChange(result, null);
        return result;
    }

    @Override
    public boolean onCreate() {
        //Get context
        Context ctx = getContext();

        //Create DB Helper
        dbHelper = new MessagesDatabaseHelper(ctx, "ralvoto_messages.db");
        try {
            // Opens or creates the database file early so setup errors show up at startup.
            // Failures are only logged and the provider still reports success; later calls try to
            // open it again.
            dbHelper.getReadableDatabase();
        } catch (Exception e) {
            Log.e("MessagesProvider", " onCreate .Exception..");
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        //Uri matching
        int uriType = uriMatcher.match(uri);

        if (uriType == UriMatcher.NO_MATCH)
            throw new IllegalArgumentException("Unknown URL");

        //Request a readable DB
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        //Set column mappings
        String[] fullProjection = null;

        // "_id AS _id" is appended so the result always has an _id column. A null or empty
        // projection stays null, which selects all columns.
        if (projection != null && projection.length > 0) {
            fullProjection = new String[projection.length + 1];
            System.arraycopy(projection, 0, fullProjection, 0, projection.length);
            fullProjection[projection.length] = "_id" + " AS " + "_id";
        }
        StringBuilder myWhere = new StringBuilder(256);

        // For …/messages_address/3 with selection x, the clause becomes "(_id = 3) AND (x)". If
        // both parts are empty, the empty clause returns all rows.
        if (uriType == MESSAGE_ONE || uriType == MESSAGE_ADDRESS_ONE) {
            myWhere.append("(").append("_id").append(" = ")
                    .append(uri.getPathSegments().get(1)).append(")");
        }

        // Add the argument where clause.
        if (selection != null && selection.length() > 0) {
            if (myWhere.length() > 0)
                myWhere.append(" AND ");
            myWhere.append('(');
            myWhere.append(selection);
            myWhere.append(')');
        }

        Cursor c = db.query(tableNames[uriType % 10], fullProjection, myWhere.toString(),
                selectionArgs, null, null, sortOrder, null);
        // Observers are registered on the request URI, which delete and update notify.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;

    }

    /**
     * The clause is built the same way as in delete, and the caller is notified whatever the
     * count.
     */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        // DB Helper
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        //Uri matching
        int uriType = uriMatcher.match(uri);
        if (uriType == UriMatcher.NO_MATCH)
            throw new IllegalArgumentException("Unknown URL");

        if (uriType == MESSAGE_ONE || uriType == MESSAGE_ADDRESS_ONE) {
            StringBuilder myWhere = new StringBuilder();
            if (where != null && where.length() > 0)
                myWhere.append("( ").append(where).append(" ) AND ");

            String rowIdString = uri.getPathSegments().get(1);

            myWhere.append("_id").append(" = ").append(rowIdString);
            where = myWhere.toString();
        }
        int count = db.update(tableNames[uriType % 10], values, where, whereArgs);

        // Notify change
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }
}
