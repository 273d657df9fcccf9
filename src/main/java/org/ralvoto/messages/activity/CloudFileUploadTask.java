package org.ralvoto.messages.activity;

import android.content.Context;
import android.os.Message;

import org.ralvoto.messages.xmpp.MapResult;
import org.ralvoto.messages.xmpp.ResultCode;
import org.ralvoto.messages.xmpp.XmppUtils;

/**
 * Moves the shown file into the e-cloud (kept for good) or back out of it, as the toggle asks.
 * Reports 4 or 5 for a move in, 2 or 3 for a move out (success or failure).
 */
final class CloudFileUploadTask implements Runnable {
    final ECloudFilesActivity activity;
    final String rootUrl;
    final String branch;
    final Context context;

    CloudFileUploadTask(ECloudFilesActivity activity, String rootUrl, String branch, Context context) {
        this.activity = activity;
        this.rootUrl = rootUrl;
        this.branch = branch;
        this.context = context;
    }

    @Override
    public final void run() {
        boolean permanent = activity.ecloudEnabled;
        MapResult result = XmppUtils.shareToDav(rootUrl, branch, permanent,
                ECloudFilesActivity.mMyCloudFilesBean.fileName,
                ECloudFilesActivity.mMyCloudFilesBean.digest);
        boolean ok = result != null && result.getResultCode() == ResultCode.TYPE_OK;
        if (ok) {
            ECloudFilesActivity.mMyCloudFilesBean.permanent = Boolean.valueOf(permanent);
        }
        Message message = new Message();
        if (permanent) {
            message.what = ok ? 4 : 5;
        } else {
            message.what = ok ? 2 : 3;
        }
        activity.dialogCallback.sendMessage(message);
    }
}
