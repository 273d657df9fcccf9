/*
 * Background job that resets the download count, recounts files when the download directory exists
 * as a directory, and always signals message 1 to the media load listener.
 */
package org.ralvoto.messages.activity;

final class ReloadFilesRunnable implements Runnable {
     ReloadFilesRunnable(MyLocalFilesActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.downloadCount = 0;

        if (activity.downloadDir != null && activity.downloadDir.isDirectory()) {
            activity.countFiles(activity.downloadDir);
        }
        activity.mediaLoadListener.sendEmptyMessage(1);
    }
        final MyLocalFilesActivity activity;
}
