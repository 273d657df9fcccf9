/*
 * Background task started by FilePropertyDeleteConfirmListener. It deletes the activity's path
 * with FilePropertyActivity.delete, then sends message 2 to the activity's handler, which
 * FilePropertyHandler turns into closing the screen with the path in the result.
 */
package org.ralvoto.messages.activity;

import android.os.Message;

import java.io.File;

final class DeleteFileRunnable implements Runnable {
    final FilePropertyDeleteConfirmListener dialogListener;

    DeleteFileRunnable(FilePropertyDeleteConfirmListener filepropertydeleteconfirmlistenertarget) {
        dialogListener = filepropertydeleteconfirmlistenertarget;
    }

    @Override
    public final void run() {
        File filePath = new File(dialogListener.activity.path);
        FilePropertyActivity.delete(filePath);
        Message message = new Message();
        message.what = 2;
        dialogListener.activity.handler.sendMessage(message);
    }
}
