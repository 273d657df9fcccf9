/*
 * Rebinds MmsApp's shared XMPP service connection on every broadcast it receives, without checking
 * the action. MmsApp registers it only for XMPP_RETRY_CONN_ACTION.
 */
package org.ralvoto.messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.ralvoto.messages.util.MessageUtils;

public class XmppRetryConnReceiver extends BroadcastReceiver {
    final MmsApp app;

    public XmppRetryConnReceiver(MmsApp source) {
        this.app = source;
    }

    @Override
    public void onReceive(Context cxt, Intent intent) {
        MessageUtils.bindXmppService(this.app.getApplicationContext(), this.app.xmppConnection);
    }
}
