package org.ralvoto.messages.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Cached senders (ralvoto_users of RalvotoProvider), found by client id or jid together with
 * the phone number.
 */
public final class UserInfoStore {
    private static final Uri USERS_URI = Uri.parse("content://org.ralvoto.messages.provider.ralvoto/user");
    private static final String[] COLUMNS = { "_id", "jid", "ralvoto_id", "phone", "client_id", "update_time" };

    private UserInfoStore() {
    }

    private static UserInfo find(Context context, String column, String value, String phone) {
        if (value == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(USERS_URI, COLUMNS,
                    column + " = ? AND phone = ?", new String[] { value, phone }, null);
            if (cursor != null && cursor.moveToFirst()) {
                UserInfo info = new UserInfo();
                info.setId(cursor.getLong(0));
                info.setJid(cursor.getString(1));
                info.setUserId(cursor.getString(2));
                info.setPhone(cursor.getString(3));
                info.setClientId(cursor.getString(4));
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

    public static UserInfo findByClientId(Context context, String clientId, String phone) {
        return find(context, "client_id", clientId, phone);
    }

    public static UserInfo findByJid(Context context, String jid, String phone) {
        return find(context, "jid", jid, phone);
    }

    private static ContentValues toValues(UserInfo info) {
        ContentValues values = new ContentValues();
        values.put("jid", info.getJid());
        values.put("ralvoto_id", info.getUserId());
        values.put("phone", info.getPhone());
        if (!TextUtils.isEmpty(info.getClientId())) {
            values.put("client_id", info.getClientId());
        }
        return values;
    }

    public static Uri insert(Context context, UserInfo info) {
        return context.getContentResolver().insert(USERS_URI, toValues(info));
    }

    public static int update(Context context, UserInfo info) {
        return context.getContentResolver().update(USERS_URI, toValues(info), "_id = ?",
                new String[] { String.valueOf(info.getId()) });
    }
}
