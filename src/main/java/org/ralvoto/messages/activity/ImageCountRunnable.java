package org.ralvoto.messages.activity;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Counts images at the given uri off the main thread and reports with message 1.
 */
final class ImageCountRunnable implements Runnable {
    ImageCountRunnable(MyLocalFilesActivity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    public void run() {
        Cursor cursor = activity
                .context
                .getContentResolver()
                .query(uri, null, null, null, MediaStore.Images.Media.DATE_MODIFIED);
        // A null cursor sends no message, so the scan counter never reaches its threshold.
        if (cursor != null) {
            activity.pictureCount = cursor.getCount();
            cursor.close();
            activity.mediaLoadListener.sendEmptyMessage(1);
        }
    }
        
        final MyLocalFilesActivity activity;
    	final Uri uri;
}
