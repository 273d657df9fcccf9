/*
 * Background job that sets videoCount to the number of rows a query on the given URI returns, then
 * signals message 1 to the media load listener.
 */
package org.ralvoto.messages.activity;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

final class VideoCountRunnable implements Runnable {
    VideoCountRunnable(MyLocalFilesActivity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    public void run() {
        Cursor cursor = activity
                .context
                .getContentResolver()
                .query(uri, null, null, null, MediaStore.Video.Media.DATE_MODIFIED);
        // When the query returns null, videoCount keeps its old value and no message is sent.
        if (cursor != null) {
            activity.videoCount = cursor.getCount();
            cursor.close();
            activity.mediaLoadListener.sendEmptyMessage(1);
        }
    }     
        final MyLocalFilesActivity activity;
        final Uri uri;
}
