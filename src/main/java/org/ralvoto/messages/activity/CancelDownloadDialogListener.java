/*
 * Dialog item handler for cancelling a download in FilesDownloadActivity. The clicked row's item
 * id picks the action. One id only dismisses the dialog. The other id resets the stored path for
 * the file's access URL to "unKnown" and dismisses the dialog. While the cancel button is visible,
 * it also starts the download service with code 3 and schedules ResetDownloadUiRunnable on
 * decryptHandler.
 */
package org.ralvoto.messages.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.ralvoto.messages.util.HomeSettings;

final class CancelDownloadDialogListener implements android.content.DialogInterface.OnClickListener {
    final FilesDownloadActivity activity;

    CancelDownloadDialogListener(FilesDownloadActivity filesdownloadactivity) {
        activity = filesdownloadactivity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        AlertDialog alertdialog = (AlertDialog)dialoginterface;
        long l = alertdialog.getListView().getItemIdAtPosition(i);
        if(l == 2131166142L) {
            dialoginterface.dismiss();
        } else
        if(l == 2131166363L) {
            HomeSettings.putString2(activity.context, activity.cloudFile.accessUrl, "unKnown");
            dialoginterface.dismiss();
            // 0 is View.VISIBLE; once a download has finished, DownloadProgressReceiver hides the
            // cancel button, so no cancel request is sent for a completed file.
            if(activity.cancelButton.getVisibility() == 0) {
                activity.startDownloadService(3);
                // The UI reset runs 300 ms later rather than at once.
                activity.decryptHandler.postDelayed(new ResetDownloadUiRunnable(this), 300L);
            }
        }
    }
}
