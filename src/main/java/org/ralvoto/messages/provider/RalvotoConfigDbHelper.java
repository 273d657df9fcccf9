package org.ralvoto.messages.provider;

import android.content.ContentProvider;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of RalvotoConfigsProvider: configuration entries as key/value rows.
 */
final class RalvotoConfigDbHelper extends SQLiteOpenHelper {
    private final ContentProvider provider;

    RalvotoConfigDbHelper(ContentProvider provider, Context context) {
        super(context, "ralvoto_config.db", null, 1);
        this.provider = provider;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE ralvoto_config (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " key TEXT UNIQUE, value TEXT, type INTEGER DEFAULT 0, date INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS ralvoto_config");
        onCreate(db);
        provider.getContext().getContentResolver().notifyChange(RalvotoConfigsProvider.contentUri, null);
    }
}
