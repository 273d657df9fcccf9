/*
 * Queries the given media URI in modification-date order and turns each row with a data path into
 * an AttachmentInfo. Its date holds the media id, its size is the reported size and its quality is
 * 8, meaning unselected. The rows refill imageList, are appended to items and stored in the cache
 * under "vedio". Message 1 then tells the activity to sort and show them; a null cursor changes
 * nothing and sends nothing.
 */
package org.ralvoto.messages.activity;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;

import java.io.File;

import org.ralvoto.messages.contact.AttachmentInfo;

final class VideoScanTask implements Runnable {
	final ShowLocalImageFlieActivity activity;
	final Uri uri;
	
	VideoScanTask(ShowLocalImageFlieActivity activity, Uri uri) {
		this.activity = activity;
		this.uri = uri;
	}

	@Override
	public void run() {
		Cursor c = activity.context.getContentResolver()
				.query(uri, null,
						null, null, MediaColumns.DATE_MODIFIED);
		if (c != null) {
			activity.imageList.clear();
			while (c.moveToNext()) {
				String path = c
						.getString(c
								.getColumnIndex(MediaStore.Images.Media.DATA));
				long videoId = c
						.getLong(c
								.getColumnIndex("_ID"));
				long size = c
						.getLong(c
								.getColumnIndex(MediaStore.Video.Media.SIZE));
				if (path != null) {
					File file = new File(path);
					AttachmentInfo info = new AttachmentInfo();
					info.setTimestamp(file.lastModified());
					info.setTitle("Video");
					info.setText(path);
					info.setSize(size);
					info.setDate(videoId);
					info.setQuality(8);
					activity.imageList.add(info);
				}

			}

			activity.items.addAll(activity.imageList);
			activity.cache.put("vedio", activity.items);
			c.close();
			activity.viewListener.sendEmptyMessage(1);
		}
	}

}
