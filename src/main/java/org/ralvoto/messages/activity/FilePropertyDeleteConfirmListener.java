/*
 * Dialog item handler that confirms deleting the file at FilePropertyActivity's path. One item id
 * only dismisses the dialog. The other shows the loading dialog and starts DeleteFileRunnable on a
 * new thread, which later sends message 2 to close the screen.
 */
package org.ralvoto.messages.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class FilePropertyDeleteConfirmListener
    implements android.content.DialogInterface.OnClickListener {
    final FilePropertyActivity activity;

    FilePropertyDeleteConfirmListener(FilePropertyActivity filepropertyactivity) {
        activity = filepropertyactivity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        AlertDialog alertdialog = (AlertDialog)dialoginterface;
        long l = alertdialog.getListView().getItemIdAtPosition(i);
        if(l == 2131166142L) {
            dialoginterface.dismiss();
        } else
        if(l == 2131166143L) {
            // A loading dialog that is already showing is dismissed first, so show() starts it
            // afresh.
            if(activity.loadDialog.isShowing())
                activity.loadDialog.dismiss();
            activity.loadDialog.show();
            new Thread(new DeleteFileRunnable(this)).start();
        }
    }
}
