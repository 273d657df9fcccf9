/*
 * Broadcasts each delivery receipt Smack reports, with sender, recipient and receipt ID, as type
 * 12. It also flags receipts whose sender is a group chat room address.
 */
package org.ralvoto.messages.xmpp;

import android.content.Intent;

import org.ralvoto.messages.util.DebugLog;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;

final class ReceiptListener implements ReceiptReceivedListener
{
    final RalvotoXMPPService service;

    ReceiptListener(RalvotoXMPPService service)
    {
        this.service = service;
    }

    @Override
    public final void onReceiptReceived(String fromJid, String toJid, String receiptID)
    {
        if(DebugLog.enabled) {
            DebugLog.debug("XMPPService", "receipt received from " + fromJid + " : receiptID " + receiptID);
        }
        
        Intent broadcastIntent = RalvotoXMPPService.createBroadcastIntent(service.getApplicationContext());
        broadcastIntent.putExtra("xmpp_type", 12);
        
        boolean isMucMsg = XmppUtils.getBareJid(fromJid).endsWith("@chatroom.messaging.example");
        
        if (isMucMsg) {
            broadcastIntent.putExtra("xmpp_muc_privmsg", true);
        }

        broadcastIntent.putExtra("xmpp_from", fromJid);
        broadcastIntent.putExtra("xmpp_to", toJid);
        broadcastIntent.putExtra("xmpp_eid", receiptID);
        
        service.sendBroadcast(broadcastIntent);
    }
}
