/*
 * Handles a pick in ECloudFilesActivity's file menu dialog, matched by list item id. Cancel only
 * dismisses the dialog. Delete first requires a network, then shows the shared loadDialog and
 * starts the activity's background task. Any other id does nothing.
 */
package org.ralvoto.messages.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.Toast;

import mobi.ralvoto.guide.net.RalvotoApi;
import org.ralvoto.messages7.R;

final class CloudFileMenuClickListener implements
        android.content.DialogInterface.OnClickListener {

    final ECloudFilesActivity activity;

    CloudFileMenuClickListener(ECloudFilesActivity ecloudfilesactivity) {
        activity = ecloudfilesactivity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int j) {
        ListView listview;
        long l;

        listview = ((AlertDialog) dialoginterface).getListView();
        l = listview.getItemIdAtPosition(j);

        if (l == 2131166142L) { // 取消

            dialoginterface.dismiss();
        } else if (l == 2131166417L) { // 删除
            // With no network the delete is refused with a toast, and the dialog stays open.
            if (!RalvotoApi.isNetworkAvailable(activity.context)) {
                Toast.makeText(activity.context, activity.context.getResources()
                        .getString(R.string.em_guide_network_Error), 0).show();
                return;
            }

            // loadDialog is static and can be null. CloudFileHandler dismisses it when the delete
            // outcome arrives.
            if (ECloudFilesActivity.loadDialog != null) {
                ECloudFilesActivity.loadDialog.show();
            }
            ECloudFilesActivity.startBackgroundTask(activity);
            dialoginterface.dismiss();
        }
    }

}
