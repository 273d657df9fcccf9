package org.ralvoto.messages.ui;

import android.view.View;

import org.ralvoto.messages.MmsApp;

final class OtrReceiverClickListener implements View.OnClickListener {
    final OrtReceiver receiver;

    OtrReceiverClickListener(OrtReceiver receiver) {
        this.receiver = receiver;
    }

    /**
     * OK of the "authentication aborted" notice: builds the OTR session again.
     */
    public final void onClick(View v) {
        this.receiver.activity.buildOtrSession(MmsApp.getXmppScript(), Boolean.TRUE);
    }
}
