package org.ralvoto.messages.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of RalvotoIdInfoProvider: the stored account (email, password) and the SIM it was
 * registered with (imsi, number). The newest row is the current one.
 */
public class RalvotoIdDbHelper extends SQLiteOpenHelper {

    public RalvotoIdDbHelper(Context context) {
        super(context, "ralvoto_id_info.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE ralvoto_id_info (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " email TEXT, password TEXT, imsi TEXT, number TEXT, date INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS ralvoto_id_info");
        onCreate(db);
    }

    private String readLatest(String column) {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query("ralvoto_id_info", new String[] { column },
                    null, null, null, null, "_id DESC", "1");
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Email and password of the stored account; null when none is stored.
     */
    public String[] getAccounts() {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query("ralvoto_id_info", new String[] { "email", "password" },
                    null, null, null, null, "_id DESC", "1");
            if (cursor.moveToFirst()) {
                return new String[] { cursor.getString(0), cursor.getString(1) };
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public String getSimImsi() {
        return readLatest("imsi");
    }

    public String getSimNumber() {
        return readLatest("number");
    }

    public void clearNumber() {
        ContentValues values = new ContentValues(1);
        values.putNull("number");
        getWritableDatabase().update("ralvoto_id_info", values, null, null);
    }
}
