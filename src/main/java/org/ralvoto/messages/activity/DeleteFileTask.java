package org.ralvoto.messages.activity;

import android.os.Message;

import java.io.File;

/**
 * Background task started by FilePropertyDeleteDialogListener. It deletes the activity's path with
 * FilePropertyActivity.delete, then sends message 3, which FilePropertyHandler turns into closing
 * the screen with RESULT_OK and no path.
 */
final class DeleteFileTask implements Runnable {
    final FilePropertyDeleteDialogListener dialogListener;

    DeleteFileTask(FilePropertyDeleteDialogListener filepropertydeletedialoglistenertarget) {
        dialogListener = filepropertydeletedialoglistenertarget;
    }

    @Override
    public final void run() {
        File file = new File(dialogListener.activity.path);
        FilePropertyActivity.delete(file);
        Message message = new Message();
        message.what = 3;
        dialogListener.activity.handler.sendMessage(message);
    }
}
