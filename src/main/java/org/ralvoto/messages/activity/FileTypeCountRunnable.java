package org.ralvoto.messages.activity;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Counts MediaStore files matching mSelections[type]; type 1 sets documents and type 0 sets
 * compressed files.
 */
final class FileTypeCountRunnable implements Runnable {
    FileTypeCountRunnable(MyLocalFilesActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    public void run() {
        Uri localUri = MediaStore.Files.getContentUri("external");
        String[] propertions = new String[] {
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.DATE_MODIFIED
        };
        // Type 2 gets " ASC LIMIT 500" appended to the sort order, which caps the result at 500
        // rows.
        String sortOrder = MediaStore.Files.FileColumns.DATE_MODIFIED
                + (type == 2 ? " ASC LIMIT 500" : "");

        ContentResolver contentResolver = activity.getContentResolver();
        Cursor cursor = contentResolver.query(localUri, propertions,
                MyLocalFilesActivity.mSelections[type], MyLocalFilesActivity.mSelArgs[type], sortOrder);

        if (cursor != null) {
        	// No other type sends a message or stores a count, though its cursor is still closed.
        	if (type == 1) {
                activity.documentCount = cursor.getCount();
                activity.mediaLoadListener.sendEmptyMessage(1);
        	} else if (type == 0) {
                activity.compressedCount = cursor.getCount();
                activity.mediaLoadListener.sendEmptyMessage(1);
        	}
        	cursor.close();
        }
    }
        final MyLocalFilesActivity activity;
        final int type;
}
