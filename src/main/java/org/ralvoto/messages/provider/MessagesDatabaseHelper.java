package org.ralvoto.messages.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of MessagesProvider: the app's own contact entries (messages) and their addresses
 * (messages_address, one row per phone/email with mimetype and data columns).
 */
final class MessagesDatabaseHelper extends SQLiteOpenHelper {

    MessagesDatabaseHelper(Context context, String name) {
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
                + " name TEXT, photo BLOB, url TEXT, type INTEGER DEFAULT 0, starred INTEGER DEFAULT 0,"
                + " date INTEGER)");
        db.execSQL("CREATE TABLE messages_address (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " message_id INTEGER, mimetype TEXT, url TEXT, type INTEGER DEFAULT 0, data1 TEXT,"
                + " data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT,"
                + " data9 TEXT, data10 TEXT, data11 TEXT, data12 TEXT, data13 TEXT, data14 TEXT,"
                + " data15 BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS messages");
        db.execSQL("DROP TABLE IF EXISTS messages_address");
        onCreate(db);
    }
}
