/*
 * Applies FilePropertyActivity's background results on the UI thread, selected by message.what.
 * Message 0 shows the total size and the file and folder counts. Message 1, which FileSizeRunnable
 * sends after its scan, swaps the animation layout for the bottom layout and shows the largest
 * file. Messages 2 and 3 follow a delete thread: both dismiss the loading dialog and finish with
 * RESULT_OK, and message 2 also returns the path.
 */
package org.ralvoto.messages.activity;

import android.content.Intent;
import android.os.Message;

import cn.belrotor.ioslikeui.display.WeakHandler;
import org.ralvoto.messages.util.MessageUtils;

final class FilePropertyHandler extends WeakHandler {
    FilePropertyHandler(FilePropertyActivity filepropertyactivity) {
        super(filepropertyactivity);
    }

    @Override
    public final void handleMessage(Message message) {
        FilePropertyActivity filepropertyactivity = (FilePropertyActivity)getObject();
        if(filepropertyactivity == null) {
            return;
        }
        if(message.what == 0) {
            // The counts are turned into strings with StringBuilder, because setText with a bare
            // int would be treated as a resource id.
            filepropertyactivity.totalSizeValue.setText((new StringBuilder()).append(MessageUtils.formatFileSize(filepropertyactivity.totalSize)).toString());
            filepropertyactivity.fileNumberValue.setText((new StringBuilder()).append(filepropertyactivity.fileCount).toString());
            filepropertyactivity.folderNumberValue.setText((new StringBuilder()).append(filepropertyactivity.folderCount).toString());
        } else
        if(message.what == 1) {
            // 8 is View.GONE and 0 is View.VISIBLE.
            filepropertyactivity.animLayout.setVisibility(8);
            filepropertyactivity.bottomLayout.setVisibility(0);
            // When largestFile is null, the largest-file fields keep whatever text they already
            // had.
            if(filepropertyactivity.largestFile != null) {
                filepropertyactivity.largestFileValue.setText(filepropertyactivity.largestFile.getTitle());
                filepropertyactivity.largestFileSizeValue.setText(MessageUtils.formatFileSize(filepropertyactivity.largestFile.getSize()));
            }
        } else
        if(message.what == 2) {
            filepropertyactivity.loadDialog.dismiss();
            Intent intent = new Intent();
            intent.putExtra("path", filepropertyactivity.path);
            filepropertyactivity.setResult(-1, intent);
            filepropertyactivity.finish();
        } else
        if(message.what == 3) {
            filepropertyactivity.loadDialog.dismiss();
            filepropertyactivity.setResult(-1);
            filepropertyactivity.finish();
        }
    }
}
