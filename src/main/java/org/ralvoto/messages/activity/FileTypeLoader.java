package org.ralvoto.messages.activity;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.ralvoto.messages.contact.AttachmentInfo;
import org.ralvoto.messages.util.FileDeleter;

/**
 * Loads files matching mSelections[type] into fileList, caches them by type, and reports with
 * message 1.
 */
final class FileTypeLoader implements Runnable {
     FileTypeLoader(MyLocalMusicFilesActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    public void run() {

        Uri localUri = MediaStore.Files.getContentUri("external");
        String[] propertions = new String[] {
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.TITLE,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.DATE_MODIFIED
        };
        // Type 2 gets " ASC LIMIT 500" appended to the sort order, capping the result at 500 rows.
        String sortOrder = MediaStore.Files.FileColumns.DATE_MODIFIED
                + (type == 2 ? " ASC LIMIT 500"
                        : "");

        Cursor cursor = activity.getContentResolver().query(localUri,
                propertions, MyLocalFilesActivity.mSelections[type],
                MyLocalFilesActivity.mSelArgs[type], sortOrder);
        // A null cursor only notifies the handler; an empty cursor yields an empty list.
        if (cursor == null) {
            activity.handler.sendEmptyMessage(1);
            return;
        }

        // pendingList is cleared for this run, but fileList is appended to, so a reload without
        // clearing it duplicates entries.
        activity.pendingList.clear();
        
        List<String> idList = new ArrayList<String>();
        

        AttachmentInfo fileAtom;
        String str;
        int path_id;
        String title;
        int title_id;
        long fileSize;
        int fileSize_id;

        String extension;

        path_id = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
        title_id = cursor.getColumnIndex(MediaStore.Files.FileColumns.TITLE);
        fileSize_id = cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE);

        if (cursor.moveToFirst()) do {
            str = cursor.getString(path_id);
            title = cursor.getString(title_id);

            // get the extension
            extension = null;

            if (str != null && title != null) {
                File file = new File(str);
                // Rows whose file no longer exists are collected by path instead of being shown.
                if (file.exists()) {
                    extension = activity.getExtensionName(str);
                    fileSize = cursor.getLong(fileSize_id);

                    // The extension is appended to the title; with no extension the title stays as
                    // it is.
                    title = title + (extension == null ? "" : "." + extension);

                    fileAtom = new AttachmentInfo();
                    fileAtom.setTitle(title);
                    fileAtom.setText(str);
                    fileAtom.setTimestamp(file.lastModified());
                    fileAtom.setSize(fileSize);

                    activity.pendingList.add(fileAtom);
                } else {
                    // remove record which file was deleted!!!
                	idList.add(str);
                }
            }
        } while (cursor.moveToNext());

        activity.fileList.addAll(activity.pendingList);
        // Cache keys must match the ones read elsewhere, spelling included; other types are not
        // cached.
        if (type == 1)
        	activity.cacheManager.put("doc", activity.fileList);
        else if (type == 0)
        	activity.cacheManager.put("compreessed", activity.fileList);
        else if (type == 2)
            activity.cacheManager.put("temporary", activity.fileList);
        

        activity.handler.sendEmptyMessage(1);

        cursor.close();

        // Only for temporary files are stale MediaStore rows removed, and this happens after the
        // list is shown.
        if (type == 2)
            FileDeleter.deleteFiles(
            		activity,
                    idList,
                    MediaStore.Files.getContentUri("external"));
    }

    final MyLocalMusicFilesActivity activity;
    final int type;
}
