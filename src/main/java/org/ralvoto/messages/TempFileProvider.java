package org.ralvoto.messages;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;

/**
 * 暂存文件提供器
 *   为临时照片和视频分配文件描述符
 */
public class TempFileProvider extends ContentProvider {
    /**
     * All log lines use this tag, and openFile checks it with Log.isLoggable before logging at
     * verbose level.
     */
    private static String TAG = "TempFileProvider";
    /**
     * Matched in openFile and answered with a file descriptor for the fixed temp image file.
     */
    public static final Uri scrapSpaceUri = Uri.parse("content://org.ralvoto_mms_temp_file/scrapSpace");
    public static final Uri scrapVideoSpaceUri = Uri.parse("content://org.ralvoto_mms_temp_file/scrapVideoSpace");
    private static final UriMatcher uriMatcher;

    static {
        // Any URI that matches neither path returns NO_MATCH, so openFile returns null for it.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("org.ralvoto_mms_temp_file", "scrapSpace", 1);
        uriMatcher.addURI("org.ralvoto_mms_temp_file", "scrapVideoSpace", 2);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

    /**
     * Opens or creates the fixed temp image file read-write and returns null if its directory
     * cannot be made or the open fails.
     */
    private ParcelFileDescriptor getTempImageFd() {
        ParcelFileDescriptor pfd = null;
        String path = getTempFilePath(this.getContext(), ".temp.jpg");

        try {
            File file = new File(path);
            File parent = file.getParentFile();
            // mkdirs runs only when the directory is missing, and the open is skipped if it fails.
            if (!parent.exists() && !parent.mkdirs()) {
                Log.e(TAG, "[TempFileProvider] tempStoreFd: " + parent.getPath() + "does not exist!");
            } else {
                pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
            }
        } catch (Exception e) {
            Log.e(TAG, "getTempStoreFd: error creating pfd for " + path, e);
        }

        return pfd;
    }

    /**
     * Same as getTempImageFd but for the fixed temp video file.
     */
    private ParcelFileDescriptor getTempVideoFd() {
        ParcelFileDescriptor pfd = null;
        String path = getTempFilePath(this.getContext(), ".temp.3gp");

        try {
            File file = new File(path);
            File parent = file.getParentFile();
            if (!parent.exists() && !parent.mkdirs()) {
                Log.e(TAG, "[TempFileProvider] tempStoreFd: " + parent.getPath() + "does not exist!");
            } else {
                pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
            }
        } catch (Exception e) {
            Log.e(TAG, "getTempStoreFd: error creating pfd for " + path, e);
        }

        return pfd;
    }

    @Override
    public String getType(Uri uri) {
        return "*/*";
    }

    /**
     * The mode argument is only logged; every match opens read-write with create.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        ParcelFileDescriptor pfd = null;

        int match = uriMatcher.match(uri);
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.d(TAG, "openFile: uri=" + uri + ", mode=" + mode);
        }

        switch (match) {
            case 1:
                pfd = getTempImageFd();
                break;
            case 2:
                pfd = getTempVideoFd();
                break;
        }

        return pfd;
    }

    /**
     * getExternalCacheDir can return null when external storage is not available, and that throws
     * here.
     */
    private static String getTempFilePath(Context context, String filename) {
        return context.getExternalCacheDir().getAbsolutePath() + "/" + filename;
    }

    /**
     * Renames the temp photo to "photo_" + account + prefix and returns its file URI, or null if
     * the rename fails.
     */
    public static Uri moveTempPhoto(String prefix, String account, Context context) {
        String fromPath = getTempFilePath(context, ".temp.jpg");

        // A null account leaves only the prefix in the name.
        if (account == null) {
            account = "";
        }

        File to = new File(getTempFilePath(context, "photo_" + account + prefix));
        File from = new File(fromPath);

        // The old target is deleted first so that renameTo does not fail on an existing file.
        to.delete();
        return from.renameTo(to) ? Uri.fromFile(to) : null;
    }

    public static Uri moveTempVideo(String prefix, String account, Context context) {
        String fromPath = getTempFilePath(context, ".temp.3gp");

        if (account == null) {
            account = "";
        }

        File to = new File(getTempFilePath(context, "video_" + account + prefix));
        File from = new File(fromPath);

        to.delete();
        return from.renameTo(to) ? Uri.fromFile(to) : null;
    }

    /**
     * Matches any name containing ".temp", so it matches both the temp image and the temp video
     * name.
     */
    public static boolean isTempFile(String filename) {
        return filename.contains(".temp");
    }
}
