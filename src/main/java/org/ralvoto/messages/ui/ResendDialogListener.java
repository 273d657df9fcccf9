package org.ralvoto.messages.ui;

import android.content.DialogInterface;

import org.ralvoto.messages.util.DebugLog;

/**
 * In this dialog, which 1 resends a failed file, from the path stored for the message, and which 2
 * resends the message itself. Both require isSendReady, and prepareSend runs before the worker
 * call.
 */
final class ResendDialogListener implements DialogInterface.OnClickListener {

    final ComposeMessageActivity activity;
    final MessageItem item;

    ResendDialogListener(final ComposeMessageActivity activity, final MessageItem item) {
        this.activity = activity;
        this.item = item;
    }

    public final void onClick(final DialogInterface dialogInterface, final int which) {
        // The long message id is narrowed to int for the resend calls.
        final int messageId = (int) this.item.id;
        if (which == 1) {
            final String filePath = ComposeMessageActivity.getResendFilePath(activity, messageId);
            if (DebugLog.enabled) {
                activity.log("showReSendDialog", "which=" + which
                        + " msgId=" + messageId + " filePath=" + filePath);
            }
            if (filePath != null && ComposeMessageActivity.isSendReady(activity)) {
                ComposeMessageActivity.prepareSend(activity);
                activity.mSendFileWorker.sendFile(
                        (int) this.item.id, filePath, false);
            }
        } else if (which == 2) {
            if (DebugLog.enabled) {
                activity.log("showReSendDialog", "which=" + which + " msgId=" + messageId);
            }
            if (ComposeMessageActivity.isSendReady(activity)) {
                ComposeMessageActivity.prepareSend(activity);
                activity.mSendFileWorker.resendMessage(messageId);
            }
        }
    }
}
