package org.ralvoto.messages.provider;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small persistent values of the app (account keys, flags, unread marks of rooms, stored hashes),
 * kept in one preferences file.
 */
public final class MessageStatusWriter {
    private static final String PREFS_NAME = "ralvoto_status";
    private static SharedPreferences prefs;

    private MessageStatusWriter() {
    }

    /**
     * Drops the cached preferences so the next access reads the file again.
     */
    public static synchronized void init() {
        prefs = null;
    }

    public static void initialize() {
        init();
    }

    private static synchronized SharedPreferences prefs(Context context) {
        if (prefs == null) {
            prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static String readString(Context context, String key, String defValue) {
        return getString(context, key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    public static void writeString(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static void save(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static void save(Context context, String key, long value) {
        putLong(context, key, value);
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).commit();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).commit();
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static boolean getBooleanOption(Context context, String key) {
        return getBoolean(context, key);
    }

    public static boolean getFlag(Context context, String key) {
        return getBoolean(context, key);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    public static void writeBoolean(Context context, String key, boolean value) {
        setBoolean(context, key, value);
    }

    public static void setFlag(Context context, String key, boolean value) {
        setBoolean(context, key, value);
    }

    /** Whether the room (community) has unread news. */
    public static boolean getUnreadFlag(Context context, String eucId) {
        return getBoolean(context, "unread_" + eucId);
    }

    public static void setUnreadFlag(Context context, String eucId, boolean unread) {
        setBoolean(context, "unread_" + eucId, unread);
    }

    public static void setStatus(Context context, String eucId, boolean unread) {
        setUnreadFlag(context, eucId, unread);
    }

    /** Hash of the last announcement seen for an occupant id. */
    public static int getStoredHash(Context context, String id, int defValue) {
        return getInt(context, "hash_" + id, defValue);
    }

    public static void setStoredHash(Context context, String id, int hash) {
        putInt(context, "hash_" + id, hash);
    }
}
