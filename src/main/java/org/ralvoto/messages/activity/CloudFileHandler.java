/*
 * Turns the codes from ECloudFilesActivity's background cloud-file work into UI feedback on the
 * main thread, keyed by message.what. Codes 0 and 1 report a rename, 2 and 3 a remove from the
 * cloud, 4 and 5 a move to the cloud, and 6 and 7 a delete. Success paths refresh
 * MyCloudFileGroupActivity's cached list through its static updateData. Failed moves and removes
 * reset the settings toggle, and delete results close the shared static loadDialog. Messages are
 * handled only while the weakly held activity is still alive.
 */
package org.ralvoto.messages.activity;

import android.os.Message;
import android.widget.Toast;

import org.ralvoto.messages7.R;

final class CloudFileHandler extends ECloudFilesHandler {

    /**
     * Strong reference that supplies the resources and cloudKey. The weak reference in the
     * superclass decides whether a message is handled at all.
     */
    final ECloudFilesActivity activity;

    /**
     * The first activity is stored in the field; the second is handed to the superclass, which
     * holds it weakly.
     */
    CloudFileHandler(ECloudFilesActivity ecloudfilesactivity,
            ECloudFilesActivity cloudFileGroupActivity1) {
        super(cloudFileGroupActivity1);
        activity = ecloudfilesactivity;
    }

    @Override
    public final void handleMessage(Message message) {

        // Null once the activity has been collected, and then the message is dropped.
        ECloudFilesActivity activity = (ECloudFilesActivity) getObject();

        if (activity != null) {
            switch (message.what) {
                case 0:
                    // A duration of 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(
                            activity,
                            CloudFileHandler.this.activity.getResources()
                                    .getString(R.string.em_rename_success), 0)
                            .show();
                    // cloudKey already holds the new name, with the extension re-added by
                    // RenameFileRunnable before it posted 0.
                    activity.fileName.setText(CloudFileHandler.this.activity.cloudKey);
                    break;

                case 1:
                    Toast.makeText(activity,
                            CloudFileHandler.this.activity.getResources().getString(R.string.em_rename_failed),
                            0).show();
                    break;

                case 2:
                    MyCloudFileGroupActivity.updateData();
                    Toast.makeText(
                            activity,
                            CloudFileHandler.this.activity.getResources().getString(R.string.em_remove_from_ecloud_success), 0)
                            .show();
                    break;

                case 3:
                    // A failed remove sets the toggle back to true and redraws the settings list,
                    // so the switch does not show a change that did not happen.
                    activity.stateInfo.setToggle(true);
                    activity.listContainer.refresSettingsUI();
                    Toast.makeText(activity, CloudFileHandler.this.activity.getResources()
                            .getString(R.string.em_remove_from_ecloud_failed), 0).show();
                    break;

                case 4:
                    MyCloudFileGroupActivity.updateData();
                    Toast.makeText(
                            activity,
                            CloudFileHandler.this.activity.getResources()
                                    .getString(R.string.em_move_to_ecloud_success), 0)
                            .show();
                    break;

                case 5:
                    // The move-failure counterpart: the toggle goes back to false before the list
                    // is redrawn.
                    activity.stateInfo.setToggle(false);
                    activity.listContainer.refresSettingsUI();
                    Toast.makeText(activity, CloudFileHandler.this.activity.getResources()
                            .getString(R.string.em_move_to_ecloud_failed), 0).show();
                    break;

                case 6:
                    // loadDialog is static and may be null. CloudFileMenuClickListener shows it
                    // before the delete starts, and here it is dismissed only if it is still
                    // showing.
                    if(ECloudFilesActivity.loadDialog!=null&&ECloudFilesActivity.loadDialog.isShowing()) {
                        ECloudFilesActivity.loadDialog.dismiss();
                    }
                    Toast.makeText(activity, CloudFileHandler.this.activity.getResources()
                            .getString(R.string.em_delete_failed), 0).show();
                    break;

                case 7:
                    if(ECloudFilesActivity.loadDialog!=null&&ECloudFilesActivity.loadDialog.isShowing()) {
                        ECloudFilesActivity.loadDialog.dismiss();
                    }
                    // The bean is dropped from the cached list before updateData, so the refreshed
                    // list no longer contains it; then the detail screen closes.
                    MyCloudFileGroupActivity
                            .removeTheFileBean(ECloudFilesActivity.mMyCloudFilesBean);
                    MyCloudFileGroupActivity.updateData();
                    activity.finish();
                    break;
            }

            return;
        }

    }
}
