package org.ralvoto.messages.activity;

import android.os.Message;

import org.ralvoto.messages.util.HomeSettings;
import org.ralvoto.messages.xmpp.MapResult;
import org.ralvoto.messages.xmpp.ResultCode;
import org.ralvoto.messages.xmpp.XmppUtils;

/**
 * Deletes the shown cloud file on the server; reports 7 when deleted and 6 when it failed.
 */
final class CloudFileBackgroundTask implements Runnable {
    final ECloudFilesActivity activity;

    CloudFileBackgroundTask(ECloudFilesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        String fqdn = HomeSettings.getString2(activity.context, "ralvoto_dav_fqdn", "");
        String userId = HomeSettings.getString2(activity.context, "ralvoto_dav_userid", "");
        MapResult result = XmppUtils.deleteDavFile(fqdn, userId,
                ECloudFilesActivity.mMyCloudFilesBean.digest,
                ECloudFilesActivity.mMyCloudFilesBean.accessPasswd);
        Message message = new Message();
        if (result != null && result.getResultCode() == ResultCode.TYPE_OK) {
            message.what = 7;
        } else {
            message.what = 6;
        }
        activity.dialogCallback.sendMessage(message);
    }
}
