/*
 * Runnable that queries a media URI, sorted by date_modified, and turns each row that has a path
 * and a display name into an AttachmentInfo. It appends these to the activity's fileList, caches
 * that list under "music" and sends message 1 so that MusicFilesHandler refreshes the screen.
 */
package org.ralvoto.messages.activity;

import android.database.Cursor;
import android.net.Uri;

import java.io.File;

import org.ralvoto.messages.contact.AttachmentInfo;

final class MusicFilesLoader implements Runnable {
    final MyLocalMusicFilesActivity activity;
    final Uri uri;

    MusicFilesLoader(MyLocalMusicFilesActivity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public final void run() {
        // When the cursor is null the run ends without sending message 1, so the screen is not
        // refreshed.
        Cursor cursor = activity.context.getContentResolver().query(uri, null, null, null, "date_modified");
        if (cursor != null) {
            AttachmentInfo attachmentInfo;
            activity.pendingList.clear();
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("_display_name"));
                String path = cursor.getString(cursor.getColumnIndex("_data"));
                long id = cursor.getLong(cursor.getColumnIndex("_ID"));
                long size = cursor.getLong(cursor.getColumnIndex("_size"));
                // Rows that lack a path or a name are skipped.
                if (path != null && name != null) {
                    File file = new File(path);
                    attachmentInfo = new AttachmentInfo();
                    attachmentInfo.setTitle(name);
                    attachmentInfo.setText(path);
                    attachmentInfo.setTimestamp(file.lastModified());
                    attachmentInfo.setSize(size);
                    // The row id is stored through setDate, and the timestamp comes from the file
                    // on disk, not from the cursor.
                    attachmentInfo.setDate(id);
                    activity.pendingList.add(attachmentInfo);
                }
            }
            activity.fileList.addAll(activity.pendingList);
            activity.cacheManager.put("music", activity.fileList);
            cursor.close();
            activity.handler.sendEmptyMessage(1);
        }
    }
}
