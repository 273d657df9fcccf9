package org.ralvoto.messages.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of RalvotoContactsInfoProvider: which contacts are e-message users (ralvoto_id,
 * phone_number, contact_id) and the contacts of rooms.
 */
final class ContactsDbHelper extends SQLiteOpenHelper {

    ContactsDbHelper(Context context, String name) {
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String columns = " (_id INTEGER PRIMARY KEY AUTOINCREMENT, contacts TEXT, contact_id INTEGER,"
                + " ralvoto_id TEXT, phone_number TEXT, starred INTEGER DEFAULT 0,"
                + " pubsub_state INTEGER DEFAULT 0, trace TEXT, data1 TEXT, data2 TEXT, data3 TEXT,"
                + " data4 TEXT, data5 TEXT)";
        db.execSQL("CREATE TABLE messages_contacts" + columns);
        db.execSQL("CREATE TABLE message_contacts_room" + columns);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS messages_contacts");
        db.execSQL("DROP TABLE IF EXISTS message_contacts_room");
        onCreate(db);
    }
}
