/*
 * Background task that runs the activity's getFileSize over its path and then sends message 1 so
 * that FilePropertyHandler reveals the results. If an exception is thrown, it is printed and
 * message 1 is not sent.
 */
package org.ralvoto.messages.activity;

import java.io.File;

final class FileSizeRunnable implements Runnable {
    final FilePropertyActivity activity;

    FileSizeRunnable(FilePropertyActivity filepropertyactivity) {
        activity = filepropertyactivity;
    }

    @Override
    public final void run() {
        try {
            File file = new File(activity.path);
            activity.getFileSize(file);
            activity.handler.sendEmptyMessage(1);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
}
