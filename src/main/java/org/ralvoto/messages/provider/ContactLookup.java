package org.ralvoto.messages.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Reads and writes the cached e-message users (ralvoto_users of RalvotoProvider) by number or
 * e-message id.
 */
public final class ContactLookup {
    private static final Uri USERS_URI = Uri.parse("content://org.ralvoto.messages.provider.ralvoto/user");
    private static final String[] COLUMNS = { "_id", "jid", "ralvoto_id", "client_id", "phone", "update_time" };

    private ContactLookup() {
    }

    private static ContactInfo findBy(Context context, String column, String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(USERS_URI, COLUMNS, column + " = ?",
                    new String[] { value }, "update_time DESC");
            if (cursor != null && cursor.moveToFirst()) {
                ContactInfo info = new ContactInfo();
                info.setId(cursor.getLong(0));
                info.setJid(cursor.getString(1));
                info.setEid(cursor.getString(2));
                info.setCid(cursor.getString(3));
                info.setNumber(cursor.getString(4));
                info.setUpdateTime(cursor.isNull(5) ? null : Long.valueOf(cursor.getLong(5)));
                return info;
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

    public static ContactInfo findByNumber(Context context, String number) {
        return findBy(context, "phone", number);
    }

    public static ContactInfo findContact(Context context, String number) {
        return findByNumber(context, number);
    }

    public static ContactInfo findByEid(Context context, String eid) {
        return findBy(context, "ralvoto_id", eid);
    }

    /** The user behind an e-message id (ralvoto id). */
    public static ContactInfo lookupContact(Context context, String ralvotoId) {
        return findByEid(context, ralvotoId);
    }

    public static boolean exists(Context context, String number) {
        return findByNumber(context, number) != null;
    }

    private static ContentValues toValues(ContactInfo info) {
        ContentValues values = new ContentValues();
        values.put("jid", info.getJid());
        values.put("ralvoto_id", info.getEid());
        values.put("client_id", info.getCid());
        values.put("phone", info.getNumber());
        return values;
    }

    public static void insertUserData(Context context, ContactInfo info) {
        context.getContentResolver().insert(USERS_URI, toValues(info));
    }

    /** Updates the row the info was read from, or the row of its number. */
    public static void updateUserData(Context context, ContactInfo info) {
        if (info.getId() > 0L) {
            context.getContentResolver().update(USERS_URI, toValues(info), "_id = ?",
                    new String[] { String.valueOf(info.getId()) });
        } else if (!TextUtils.isEmpty(info.getNumber())) {
            context.getContentResolver().update(USERS_URI, toValues(info), "phone = ?",
                    new String[] { info.getNumber() });
        }
    }
}
