package org.ralvoto.messages.activity;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

import org.ralvoto.messages.contact.AttachmentInfo;

/**
 * Groups external images by the name of their parent directory, then caches the groups and reports
 * with message 1.
 */
final class ImageGroupsLoader implements Runnable {
     ImageGroupsLoader(MyLocalImageGroupFilesActivity activity) {
        this.activity = activity;
	}

	public void run() {
		Uri localUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

		Cursor cursor = activity.context.getContentResolver().query(localUri,
				null, null, null, MediaStore.Images.Media.DATE_MODIFIED);

		if (cursor != null) {
			AttachmentInfo fileAtom;
			while (cursor.moveToNext()) {
				String path = cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.Media.DATA));
				long fileSize = cursor.getLong(cursor
						.getColumnIndex(MediaStore.Images.Media.SIZE));
				int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
				Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ""
						+ id);

				String name = null;
				// Images with a null path or no parent directory are dropped.
				if (path != null) {
					File imageFile = new File(path);
					// 找到图片所在目录的名称
					if (imageFile.getParentFile() != null)
						name = imageFile.getParentFile().getName();

					if (name != null) {
						fileAtom = new AttachmentInfo();
						fileAtom.setTitle(name);
						fileAtom.setText(path);
						fileAtom.setTimestamp(imageFile.lastModified());
						fileAtom.setSize(fileSize);
						fileAtom.setUri(uri);
						// 如果map中没有此name的值，则新建一个，如果有，则追加
						if (!activity.groupMap.containsKey(name)) {
							ArrayList<AttachmentInfo> attachmentInfos = new ArrayList<AttachmentInfo>();
							attachmentInfos.add(fileAtom);
							activity.groupMap.put(name, attachmentInfos);
						} else
							activity.groupMap.get(name).add(fileAtom);
					}
				}
			}
			// Caching and group-list update happen before the message, so the handler sees
			// finished lists.
			activity.cacheManager.put("pic", activity.groupMap);
			cursor.close();
			activity.extractGroups(activity.groupMap);
			activity.handler.sendEmptyMessage(1);
		}
	}
        final MyLocalImageGroupFilesActivity activity;
}
