/*
 * Renames the current cloud file on the DAV server off the UI thread and reports to the activity's
 * dialogCallback with message.what 0 for success or 1 for failure. The new name comes from the
 * activity's cloudKey. On success the old file extension is re-appended, and the shared bean and
 * MyCloudFileGroupActivity's cached entry are updated before the message is sent, so the handler
 * can display cloudKey directly.
 */
package org.ralvoto.messages.activity;

import android.os.Message;

import org.ralvoto.messages.xmpp.DavFileInfo;

final class RenameFileRunnable implements Runnable {
    final EcloudFileRenameClickListener parent;
    final String davFqdn;
    final String davUserId;

    RenameFileRunnable(EcloudFileRenameClickListener renameClickListener, String s,
            String s1) {
        parent = renameClickListener;
        davFqdn = s;
        davUserId = s1;
    }

    @Override
    public final void run() {

        Message message = new Message();
        // Precondition: the static mMyCloudFilesBean is set, since its digest and accessPasswd are
        // read here.
        org.ralvoto.messages.xmpp.MapResult mapResult = org.ralvoto.messages.xmpp.XmppUtils
                .renameDavFile(davFqdn, davUserId,
                        ECloudFilesActivity.mMyCloudFilesBean.digest,
                        ECloudFilesActivity.mMyCloudFilesBean.accessPasswd,
                        parent.activity.cloudKey);

        if (mapResult != null) {
            if (mapResult.getResultCode() == org.ralvoto.messages.xmpp.ResultCode.TYPE_OK
                    && null != ECloudFilesActivity.mMyCloudFilesBean) {
                String s4 = parent.activity
                        .getExtensionName(ECloudFilesActivity.mMyCloudFilesBean.fileName);
                // The extension comes from the old file name. For example, renaming report.pdf
                // with cloudKey notes gives notes.pdf; with no extension the key is used
                // unchanged.
                if (null != s4) {
                    parent.activity.cloudKey = (new StringBuilder(
                            parent.activity.cloudKey)).append(".")
                            .append(s4).toString();
                }
                DavFileInfo davFileInfo = MyCloudFileGroupActivity
                        .getTheFileBean(ECloudFilesActivity.mMyCloudFilesBean);
                // The cached entry may be missing, and then only the bean is renamed.
                if (null != davFileInfo) {
                    davFileInfo.fileName = parent.activity.cloudKey;
                }

                MyCloudFileGroupActivity.updateData();
                ECloudFilesActivity.mMyCloudFilesBean.fileName = parent.activity.cloudKey;

                // Sent last so that the handler's setText shows the final name, extension
                // included.
                message.what = 0;
                parent.activity.dialogCallback.sendMessage(message);
            } else {
                // Both a non-OK code and a null result report failure.
                message.what = 1;
                parent.activity.dialogCallback.sendMessage(message);
            }
        } else {
            message.what = 1;
            parent.activity.dialogCallback.sendMessage(message);
        }

    }
}
