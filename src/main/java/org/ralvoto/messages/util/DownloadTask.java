package org.ralvoto.messages.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Downloads a cloud file into the app's folder for its type, reporting through the cloud
 * download broadcast (tag 0 started, 1 progress, 3 finished, 4 failed, 5 paused, 6 stopped).
 * A paused download keeps its partial file and goes on from there when started again.
 */
public final class DownloadTask implements Runnable {

	private static final int STATE_RUNNING = 0;
	private static final int STATE_PAUSED = 1;
	private static final int STATE_STOPPED = 2;

	/** digest -> state of the downloads running now */
	private static final HashMap downloads = new HashMap();

	private final Context context;
	private final String url;
	private final String fileName;
	private final String digest;

	public DownloadTask(Context context, String url, String fileName, String digest) {
		this.context = context.getApplicationContext();
		this.url = url;
		this.fileName = fileName;
		this.digest = digest;
	}

	/**
	 * True when the file is being downloaded already; otherwise the download of this task
	 * starts and false is returned.
	 */
	public final boolean isInDownloadList(String digest) {
		synchronized (downloads) {
			if (downloads.containsKey(digest)) {
				return true;
			}
			downloads.put(digest, Integer.valueOf(STATE_RUNNING));
		}
		new Thread(this, "DownloadTask").start();
		return false;
	}

	public static void pauseDownload(String digest) {
		setState(digest, STATE_PAUSED);
	}

	public static void stopDownload(String digest) {
		setState(digest, STATE_STOPPED);
	}

	private static void setState(String digest, int state) {
		synchronized (downloads) {
			if (downloads.containsKey(digest)) {
				downloads.put(digest, Integer.valueOf(state));
			}
		}
	}

	private static int getState(String digest) {
		synchronized (downloads) {
			Integer state = (Integer) downloads.get(digest);
			return state == null ? STATE_STOPPED : state.intValue();
		}
	}

	@Override
	public final void run() {
		File target = new File(MessageUtils.getRalvotoDirectory(MessageUtils.getMimeType(fileName)), fileName);
		int tag = 4;
		long total = 0;
		HttpURLConnection connection = null;
		try {
			target.getParentFile().mkdirs();
			long done = target.exists() ? target.length() : 0L;
			connection = (HttpURLConnection) new URL(url).openConnection();
			if (done > 0) {
				connection.setRequestProperty("Range", "bytes=" + done + "-");
			}
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				throw new java.io.IOException("HTTP " + code);
			}
			boolean append = code == HttpURLConnection.HTTP_PARTIAL;
			if (!append) {
				done = 0;
			}
			total = done + Math.max(connection.getContentLength(), 0);
			MessageUtils.sendCloudDownloadBroadcast(context, total, done, 0, digest);

			InputStream in = connection.getInputStream();
			FileOutputStream out = new FileOutputStream(target, append);
			try {
				byte[] buffer = new byte[8192];
				int n;
				long lastReport = 0;
				while ((n = in.read(buffer)) != -1) {
					int state = getState(digest);
					if (state != STATE_RUNNING) {
						tag = state == STATE_PAUSED ? 5 : 6;
						break;
					}
					out.write(buffer, 0, n);
					done += n;
					long now = System.currentTimeMillis();
					if (now - lastReport > 300) {
						lastReport = now;
						MessageUtils.sendCloudDownloadBroadcast(context, total, done, 1, digest);
					}
				}
				if (n == -1) {
					tag = 3;
				}
			} finally {
				out.close();
				in.close();
			}
			if (tag == 6) {
				target.delete();
			}
			MessageUtils.sendCloudDownloadBroadcast(context, total, done, tag, digest);
		} catch (Exception e) {
			DebugLog.error("DownloadTask", "download of " + fileName + " failed: " + e);
			MessageUtils.sendCloudDownloadBroadcast(context, total, 0, 4, digest);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			synchronized (downloads) {
				downloads.remove(digest);
			}
		}
	}
}
