package org.ralvoto.messages.ui;

import android.view.View;

final class OtrReceiverClickListener implements View.OnClickListener {
    final ComposeMessageActivity.OrtReceiver receiver;

    OtrReceiverClickListener(ComposeMessageActivity.OrtReceiver receiver) {
        this.receiver = receiver;
    }

    /**
     * The attachment is opened only when one is set.
     */
    public final void onClick(View v) {
        if (this.receiver.activity.attachment != null) {
            ComposeMessageActivity.openAttachment(
                    this.receiver.activity,
                    this.receiver.activity.attachment, true);
        }
    }
}
