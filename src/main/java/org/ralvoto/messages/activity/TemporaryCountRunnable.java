/*
 * Background job that counts temporary files. It queries the media store files table with the
 * selection and arguments found at index type in the activity's static arrays. It increments
 * temporaryCount for each row whose path and title are non-null and whose file exists, then
 * signals message 1 to the media load listener.
 */
package org.ralvoto.messages.activity;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

final class TemporaryCountRunnable implements Runnable {
    TemporaryCountRunnable(MyLocalFilesActivity activity) {
        this.activity = activity;
        this.type = 2;
    }

    public void run() {
        Uri localUri = MediaStore.Files.getContentUri("external");
        String[] propertions = new String[] {
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.TITLE,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.DATE_MODIFIED
        };
        // With type 2 the sort clause also carries LIMIT 500, so only the 500 oldest rows by
        // modification time are examined.
        String sortOrder = MediaStore.Files.FileColumns.DATE_MODIFIED
                + (type == 2 ? " ASC LIMIT 500" : "");

        ContentResolver contentResolver = activity.getContentResolver();
        Cursor cursor = contentResolver.query(localUri, propertions,
                MyLocalFilesActivity.mSelections[type], MyLocalFilesActivity.mSelArgs[type], sortOrder);
        
        // A null cursor skips both the count and the message. temporaryCount is not reset here, so
        // matches add to its previous value.
        if (cursor != null) {
        	if (cursor.moveToFirst()) {
                String str;
                String title;
                int path_id = cursor
                        .getColumnIndex(MediaStore.Files.FileColumns.DATA);
                int title_id = cursor
                        .getColumnIndex(MediaStore.Files.FileColumns.TITLE);

                do {
                    str = cursor.getString(path_id);
                    title = cursor.getString(title_id);

                    if (str != null && title != null) {
                        if ((new File(str)).exists())
                            activity.temporaryCount++;
                    }
                } while (cursor.moveToNext());
        	}
        	activity.mediaLoadListener.sendEmptyMessage(1);
        	cursor.close();
        }
    }
        final MyLocalFilesActivity activity;
        final int type;
}
