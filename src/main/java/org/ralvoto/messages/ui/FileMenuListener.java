package org.ralvoto.messages.ui;

import android.content.DialogInterface;

import org.ralvoto.messages.util.DebugLog;

/**
 * In this dialog, which 1 resends a failed file, from the path stored for the message, and which 2
 * resends the message itself. Both require isSendReady, and prepareSend runs before the worker
 * call.
 */
final class FileMenuListener implements DialogInterface.OnClickListener {

    final ComposeMessageActivity activity;
    final MessageItem item;

    FileMenuListener(final ComposeMessageActivity activity, final MessageItem item) {
        this.activity = activity;
        this.item = item;
    }

    public final void onClick(final DialogInterface dialogInterface, final int which) {
        // The long message id is narrowed to int for the resend calls.
        final int messageId = (int) this.item.id;
        if (which == 1) {
            final String filePath = activity.queryFingerprint(messageId);
            if (DebugLog.enabled) {
                activity.debugLog("showReSendDialog", "which=" + which
                        + " msgId=" + messageId + " filePath=" + filePath);
            }
            if (filePath != null && activity.checkEmessageReady()) {
                activity.ensureSendFileWorker();
                activity.mSendFileWorker.resendOnlineFile((int) this.item.id);
            }
        } else if (which == 2) {
            if (DebugLog.enabled) {
                activity.debugLog("showReSendDialog", "which=" + which + " msgId=" + messageId);
            }
            if (activity.checkEmessageReady()) {
                activity.ensureSendFileWorker();
                activity.mSendFileWorker.resendOnlineFile(messageId);
            }
        }
    }
}
