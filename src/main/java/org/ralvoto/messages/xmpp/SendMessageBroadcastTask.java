/*
 * Sends a message through the service and, unless dbId is -3, broadcasts a send status of type 20.
 * The broadcast carries the database id, the OTR flag and the id the send returned.
 */
package org.ralvoto.messages.xmpp;

import android.content.Intent;

import java.util.HashMap;

final class SendMessageBroadcastTask implements Runnable {
	final XMPPServiceStub service;
	final String jid;
	final String text;
	final String messageId;
	final HashMap attributes;
	final int dbId;
	final boolean otr;
	
	SendMessageBroadcastTask(XMPPServiceStub service, String jid, String text, String messageId,
			HashMap attributes, int dbId, boolean otr) {
		this.service = service;
		this.jid = jid;
		this.text = text;
		this.messageId = messageId;
		this.attributes = attributes;
		this.dbId = dbId;
		this.otr = otr;
		}

	@Override
	public final void run() {
		// The send runs first so that its returned id can go into the broadcast, and a null id is
		// left out of the extras.
		String sendId = service.service.sendMessage(this.jid, this.text, this.messageId, this.attributes);
		if (this.dbId != -3) {
			Intent broadcastIntent = RalvotoXMPPService.newBroadcastIntent(service.service.getApplicationContext());
			broadcastIntent.putExtra("xmpp_type", 20);
			broadcastIntent.putExtra("xmpp_send_status", true);
			if (sendId != null) {
				broadcastIntent.putExtra("xmpp_eid", sendId);
			}
			// Example: for dbId 12 and a returned id, receivers get xmpp_dbid 12 and that id as
			// xmpp_eid, while for dbId -3 nothing is broadcast.
			broadcastIntent.putExtra("xmpp_otr", this.otr);
			broadcastIntent.putExtra("xmpp_dbid", this.dbId);
			// The status is always marked as not being for a private MUC message.
			broadcastIntent.putExtra("xmpp_muc_privmsg", false);
			service.service.sendBroadcast(broadcastIntent);
		}
	}
}
