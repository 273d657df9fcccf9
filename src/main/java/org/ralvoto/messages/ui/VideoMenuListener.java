package org.ralvoto.messages.ui;

import android.content.DialogInterface;

import org.ralvoto.messages.util.DebugLog;

/**
 * Only which 1 is handled: the file is resent from its stored path, and only when that path exists
 * and sending is ready.
 */
final class VideoMenuListener implements DialogInterface.OnClickListener {

    final ComposeMessageActivity activity;
    final MessageItem item;

    VideoMenuListener(final ComposeMessageActivity activity, final MessageItem item) {
        this.activity = activity;
        this.item = item;
    }

    public final void onClick(final DialogInterface dialogInterface, final int which) {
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
        }
    }
}
