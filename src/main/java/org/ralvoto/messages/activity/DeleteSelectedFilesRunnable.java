/*
 * Background job started from the delete dialog. It removes the activity's selected paths through
 * the media store, prunes the matching entries from the activity's file list, and then posts
 * message 5 to the activity's handler so the UI thread can react.
 */
package org.ralvoto.messages.activity;

import android.os.Message;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import org.ralvoto.messages.contact.AttachmentInfo;
import org.ralvoto.messages.util.FileDeleter;

final class DeleteSelectedFilesRunnable implements Runnable {
    DeleteSelectedFilesRunnable(MusicDeleteDialogListener listener) {
        this.listener = listener;
    }

	public void run() {
		// File types 1, 2 and 5 use the generic files URI and type 0 uses the audio URI; any other
		// type skips the store deletion but still prunes the list.
		if (listener.activity.fileType == 1
				|| listener.activity.fileType == 2
				|| listener.activity.fileType == 5) {// 非音乐文件的delete file
			FileDeleter.deleteFiles(
					listener.activity,
					listener.activity.selectedPaths,
					MediaStore.Files.getContentUri("external"));
		} else if (listener.activity.fileType == 0) {// 音乐文件的delete file
			FileDeleter
					.deleteFiles(listener.activity,
					listener.activity.selectedPaths,
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
		}

		// 临时删除记录
		List<AttachmentInfo> tempList = new ArrayList<AttachmentInfo>();
		for (int i = 0; i < listener.activity.selectedPaths.size(); i++) {
			String str = listener.activity.selectedPaths.get(i);
			for (int j = 0; j < listener.activity.fileList.size(); j++) {
				AttachmentInfo temp = listener.activity.fileList.get(j);
				// Matches are deselected and collected first, then removed together after the
				// loops, so the index loop over fileList never sees positions shift.
				if (str.equals(temp.getText())) {
					temp.setSelected(false);
					tempList.add(temp);
				}
			}
		}

		listener.activity.fileList.removeAll(tempList);

		Message msg = new Message();
		msg.what = 5;
		listener.activity.handler.sendMessage(msg);
	}

    final MusicDeleteDialogListener listener;
}
