/*
 * Shares the current cloud file as a plain-text message through the system chooser. The message is
 * a formatted string filled with the file's base name, its size as formatted by MessageUtils and
 * its access URL.
 */
package org.ralvoto.messages.activity;

import android.content.Intent;
import android.view.View;

import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages7.R;

final class ShareFileClickListener implements View.OnClickListener {

    final ECloudFilesActivity activity;

    ShareFileClickListener(ECloudFilesActivity ecloudfilesactivity) {
        activity = ecloudfilesactivity;
    }

    @Override
    public final void onClick(View view) {
        String s = ECloudFilesActivity.mMyCloudFilesBean.fileName;
        // Keeps only what follows the last slash, so dir/a/report.pdf gives report.pdf. A name
        // with no slash stays whole because lastIndexOf returns -1.
        String s1 = s.substring(s.lastIndexOf("/") + 1, s.length());
        s = activity.context.getApplicationContext().getString(R.string.em_offline_file_notification_sms, new Object[] {
                s1, MessageUtils.formatFileSize(ECloudFilesActivity.mMyCloudFilesBean.fileSize),
                ECloudFilesActivity.mMyCloudFilesBean.accessUrl
        });
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        // The subject is left empty; all the content goes in the text extra.
        intent.putExtra("android.intent.extra.SUBJECT", "");
        intent.putExtra("android.intent.extra.TEXT", s);
        activity.context
                .startActivity(Intent.createChooser(intent,
                        activity.context.getResources().getString(R.string.em_cloud_share)));
    }

}
