package org.ralvoto.messages.activity;

import android.os.Message;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import org.ralvoto.messages.contact.AttachmentInfo;
import org.ralvoto.messages.util.FileDeleter;

final class MediaScanRunnable implements Runnable {
	final LocalImageDialogClickListener listener;

	MediaScanRunnable(final LocalImageDialogClickListener localImageDialogClickListener) {
		listener = localImageDialogClickListener;
	}

	@Override
	public final void run() {
		// sortType 1 deletes from the video store, any other value from the image store.
		if (listener.activity.sortType == 1)
			FileDeleter.deleteFiles(listener.activity, listener.activity.selectedPaths, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
		else
			FileDeleter.deleteFiles(listener.activity, listener.activity.selectedPaths, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		final List<AttachmentInfo> cache = new ArrayList<AttachmentInfo>();
		// Every item whose text equals a selected path is collected, so duplicates are removed as
		// well.
		for (int i = 0; i < listener.activity.selectedPaths.size(); i++) {
			String path = listener.activity.selectedPaths.get(i);
			for (int j = 0; j < listener.activity.items.size(); j++) {
				AttachmentInfo info = listener.activity.items.get(j);
				if (path.equals(info.getText())) {
					cache.add(info);
				}
			}
		}
		// Removing after the scan avoids changing items while it is iterated. The list is changed
		// on the UI thread, before the refresh message is handled.
		listener.activity.viewListener.post(new Runnable() {
			@Override
			public void run() {
				listener.activity.items.removeAll(cache);
			}
		});
		Message msg = new Message();
		// Code 2 tells the activity's handler to refresh after deletion.
		msg.what = 2;
		listener.activity.viewListener.sendMessage(msg);
	}
}
