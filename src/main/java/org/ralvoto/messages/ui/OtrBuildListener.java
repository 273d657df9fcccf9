package org.ralvoto.messages.ui;

import org.ralvoto.messages.widget.ControlBarCallback;
import org.ralvoto.messages.xmpp.IXMPPScript;

/**
 * The OTR button of the control bar: starts building an OTR session with the peer.
 */
final class OtrBuildListener implements ControlBarCallback {
    final ComposeMessageActivity activity;
    final IXMPPScript xmppScript;

    OtrBuildListener(final ComposeMessageActivity activity, final IXMPPScript xmppScript) {
        this.activity = activity;
        this.xmppScript = xmppScript;
    }

    @Override
    public final void onAction() {
        this.activity.otrRetryCount = 0;
        this.activity.buildOtrSession(this.xmppScript, Boolean.valueOf(false));
    }
}
