package org.ralvoto.messages.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import mobi.ralvoto.guide.net.RalvotoApi;
import org.ralvoto.messages7.R;

/**
 * Checks the new name and the network, then renames on a background thread.
 */
final class EcloudFileRenameClickListener implements android.view.View.OnClickListener {

    final EditText nameField;
    final ECloudFilesActivity activity;

    EcloudFileRenameClickListener(ECloudFilesActivity ecloudfilesactivity,
            EditText nameField) {
        activity = ecloudfilesactivity;
        this.nameField = nameField;
    }

    @Override
    public final void onClick(View view) {
        if (TextUtils.isEmpty(nameField.getText())) {
            Toast.makeText(
                    activity.context,
                    activity.getResources().getString(
                            R.string.em_rename_not_empty), 0).show();
            return;
        }
        if (!RalvotoApi.isNetworkAvailable(activity.context)) {
            Toast.makeText(
                    activity.context,
                    activity.context.getResources().getString(
                            R.string.em_guide_network_Error), 0).show();
            return;
        }
        // cloudKey is set before the thread starts, so the runnable reads the new name.
        activity.cloudKey = nameField.getText().toString();
        // Server and user id default to an empty string when they are not set.
        String s = org.ralvoto.messages.util.HomeSettings.getString2(activity.context,
                "ralvoto_dav_fqdn", "");
        String s1 = org.ralvoto.messages.util.HomeSettings.getString2(activity.context,
                "ralvoto_dav_userid", "");
        (new Thread(new RenameFileRunnable(this, s, s1))).start();
    }

}
