package org.ralvoto.messages.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import java.io.File;
import java.util.List;

/**
 * File chores of the file screens: deleting files with their media store rows, setting unix
 * permission bits, and handing selected files on to be sent.
 */
public final class FileDeleter {

	/** Message sent to the file screen's handler once a delete has finished. */
	static final int DELETE_FILE_COMPLETE = 4;

	private FileDeleter() {
	}

	/**
	 * Deletes each file and its row in the given media store table (matched by _data).
	 */
	public static void deleteFiles(Context context, List paths, Uri mediaUri) {
		ContentResolver resolver = context.getContentResolver();
		for (int i = 0; i < paths.size(); i++) {
			String path = (String) paths.get(i);
			if (path == null) {
				continue;
			}
			new File(path).delete();
			try {
				resolver.delete(mediaUri, "_data = ?", new String[] { path });
			} catch (Exception e) {
				DebugLog.error("FileDeleter", "media row of " + path + " not removed: " + e);
			}
		}
	}

	/**
	 * Deletes the files and folders (with their content) on a worker thread, then tells the
	 * handler with DELETE_FILE_COMPLETE.
	 */
	public static void deleteFiles(final List paths, final Handler handler) {
		new Thread(new Runnable() {
			public void run() {
				for (int i = 0; i < paths.size(); i++) {
					String path = (String) paths.get(i);
					if (path != null) {
						deleteRecursively(new File(path));
					}
				}
				if (handler != null) {
					handler.sendEmptyMessage(DELETE_FILE_COMPLETE);
				}
			}
		}, "FileDeleter").start();
	}

	private static void deleteRecursively(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				deleteRecursively(children[i]);
			}
		}
		file.delete();
	}

	/**
	 * Applies the read, write and execute bits of a unix mode (e.g. 0771) as far as java.io.File
	 * can: the owner bits for the owner, the "others" bits for everyone.
	 */
	public static boolean setPermissions(String path, int mode) {
		File file = new File(path);
		if (!file.exists()) {
			return false;
		}
		boolean ok = true;
		ok &= file.setReadable((mode & 0004) != 0, false) || (mode & 0004) == 0;
		ok &= file.setWritable((mode & 0002) != 0, false) || (mode & 0002) == 0;
		ok &= file.setExecutable((mode & 0001) != 0, false) || (mode & 0001) == 0;
		ok &= file.setReadable((mode & 0400) != 0, true);
		ok &= file.setWritable((mode & 0200) != 0, true);
		ok &= file.setExecutable((mode & 0100) != 0, true) || (mode & 0100) == 0;
		return ok;
	}

	/** Sends the selected files, as FileSharer does. */
	public static void sendFiles(List paths, Activity activity) {
		FileSharer.share(paths, activity);
	}

	/** Sends the selected files, as FileSharer does. */
	public static void processFiles(List paths, Activity activity) {
		FileSharer.share(paths, activity);
	}
}
