package org.ralvoto.messages.activity;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Counts audio entries at the given uri and reports with message 1.
 */
final class AudioCountRunnable implements Runnable {
    AudioCountRunnable(MyLocalFilesActivity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    public void run() {
        Cursor cursor = activity
                .context
                .getContentResolver()
                .query(uri, null, null, null, MediaStore.Audio.Media.DATE_MODIFIED);
        // A null cursor sends no report, leaving the scan count one short.
        if (cursor != null) {
            activity.musicCount = cursor.getCount();
            cursor.close();
            activity.mediaLoadListener.sendEmptyMessage(1);
        }
    }
        final MyLocalFilesActivity activity;
        final Uri uri;
}
