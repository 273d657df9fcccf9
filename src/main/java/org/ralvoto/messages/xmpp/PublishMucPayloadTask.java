/*
 * Publishes a MucPepExtension holding a room address and content as a payload item to the
 * service's ownNode. Success is recorded in the caller's intent under "result".
 */
package org.ralvoto.messages.xmpp;

import android.content.Intent;

import org.jivesoftware.smack.SmackException.NoResponseException;
import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.XMPPException.XMPPErrorException;
import org.jivesoftware.smackx.pubsub.PayloadItem;

final class PublishMucPayloadTask implements Runnable {
    
    final XMPPServiceStub service;
    final String roomJid;
    final String content;
    final Intent intent;
    
    PublishMucPayloadTask(XMPPServiceStub service, String roomJid, String content, Intent intent) {
        super();
        this.service = service;
        this.roomJid = roomJid;
        this.content = content;
        this.intent = intent;
    }

    @Override
    public final void run() {
        // The item id is fixed, so every publication from this task uses the same id "muc" on the
        // node.
        PayloadItem payloadItem = new PayloadItem<MucPepExtension>("muc", new MucPepExtension(this.roomJid, this.content));
        // Only a lost connection leaves the result unset.
        try {
            try {
                // No response and server errors set the result to false.
                this.service.service.ownNode.send(payloadItem);
                this.intent.putExtra("result", true);
            } catch (NoResponseException e) {
                this.intent.putExtra("result", false);
            } catch (XMPPErrorException e) {
                this.intent.putExtra("result", false);
            }
        } catch (NotConnectedException e) {
        }
    }

}
