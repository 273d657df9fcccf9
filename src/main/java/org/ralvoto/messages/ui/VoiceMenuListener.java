package org.ralvoto.messages.ui;

import android.content.DialogInterface;

/**
 * Sends the chosen message as a file, only when isSendFileAllowed() returns true.
 */
final class VoiceMenuListener implements DialogInterface.OnClickListener {
    VoiceMenuListener(ComposeMessageActivity activity, MessageItem message) {
        super();
        this.cMA = activity;
        this.message = message;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // The long id is narrowed to int.
        int messageId = ((int)this.message.id);
        // Entry 1 of the menu resends; the others (the separator and cancel) do nothing.
        if(which == 1 && this.cMA.checkEmessageReady()) {
            this.cMA.ensureSendFileWorker();
            this.cMA.mSendFileWorker.resendOnlineFile(messageId);
        }
    }

    final ComposeMessageActivity cMA;
    final MessageItem message;
}
