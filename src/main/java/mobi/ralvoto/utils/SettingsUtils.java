package mobi.ralvoto.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Boolean settings of the ralvoto library, kept in their own preferences file.
 */
public final class SettingsUtils {
    private static final String PREFS_NAME = "ralvoto_settings";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    /**
     * False when the key was never written.
     */
    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }
}
