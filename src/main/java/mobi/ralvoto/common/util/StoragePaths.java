package mobi.ralvoto.common.util;

import android.content.Context;

/**
 * Paths of the app's private folders.
 */
public final class StoragePaths {
    public static String getCacheDir(Context context) {
        return context.getCacheDir().getPath();
    }

    public static String getFilesDir(Context context) {
        return context.getFilesDir().getPath();
    }
}
