/*
 * Dialog item handler that confirms deleting the file at FilePropertyActivity's path. One item id
 * only dismisses the dialog. The other shows the loading dialog, dismissing it first if it is
 * already visible, and starts DeleteFileTask on a new thread, which later sends message 3.
 */
package org.ralvoto.messages.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class FilePropertyDeleteDialogListener implements android.content.DialogInterface.OnClickListener {
    final FilePropertyActivity activity;

    FilePropertyDeleteDialogListener(FilePropertyActivity activitytarget) {
        activity = activitytarget;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        AlertDialog alertdialog = (AlertDialog)dialoginterface;
        long l = alertdialog.getListView().getItemIdAtPosition(i);
        if(l == 2131166142L) {
            dialoginterface.dismiss();
        } else
        if(l == 2131166143L) {
            if(activity.loadDialog.isShowing())
                activity.loadDialog.dismiss();
            activity.loadDialog.show();
            new Thread(new DeleteFileTask(this)).start();
        }
    }

}
