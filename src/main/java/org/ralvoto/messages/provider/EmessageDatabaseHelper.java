package org.ralvoto.messages.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of EmessageProvider and RalvotoProvider.
 */
final class EmessageDatabaseHelper extends SQLiteOpenHelper {

    EmessageDatabaseHelper(Context context) {
        super(context, "emessage.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE emessage_contacts_filter (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " contacts_id INTEGER, type INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE ralvoto_timer (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " endTime INTEGER, action TEXT, append TEXT, type INTEGER DEFAULT 0, key_index TEXT)");
        db.execSQL("CREATE TABLE emessage_no_user_numbers (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " number TEXT, date INTEGER)");
        db.execSQL("CREATE TABLE ralvoto_users (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " j_id INTEGER, jid TEXT, ralvoto_id TEXT, phone TEXT, client_id TEXT,"
                + " contact_id INTEGER, user_name TEXT,"
                + " device_id TEXT, email TEXT, update_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS emessage_contacts_filter");
        db.execSQL("DROP TABLE IF EXISTS ralvoto_timer");
        db.execSQL("DROP TABLE IF EXISTS emessage_no_user_numbers");
        db.execSQL("DROP TABLE IF EXISTS ralvoto_users");
        onCreate(db);
    }
}
