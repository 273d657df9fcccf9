/*
 * Relays group chat invitations from Smack to the app. Each invitation becomes one broadcast
 * limited to the app's own package, carrying the room, the inviter, the invitation body and the
 * room password. The context is reached through the connection's service, not the service field.
 */
package org.ralvoto.messages.xmpp;

import android.content.Intent;

import org.ralvoto.messages.util.DebugLog;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.InvitationListener;

final class MucInvitationListener implements InvitationListener {
	final RalvotoTCPConnection connection;
	final RalvotoXMPPService service;

	MucInvitationListener(RalvotoTCPConnection connection,
			RalvotoXMPPService service) {
		this.connection = connection;
		this.service = service;
	}

	public final void invitationReceived(XMPPConnection conn, String room,
			String inviter, String reason, String password, Message message) {
		if (DebugLog.enabled) {
			DebugLog.log("XMPPService", "muc invitation received : " + inviter
					+ " -- " + reason + "; message: " + message.toString());
		}

		Intent intent = new Intent("xmpp_receiver_broadcast");
		// Limiting the intent to this package keeps the password it carries from reaching
		// receivers in other apps.
		intent.setPackage(this.connection.service.getApplicationContext()
				.getPackageName());
		// Type 101 marks a MUC invitation (100 is the local community lookup); the room password
		// travels in the extras so the receiver can join.
		intent.putExtra("xmpp_type", 101);
		intent.putExtra("xmpp_muc_msg", true);
		intent.putExtra("invitermsg", message.getBody());
		intent.putExtra("xmpp_mucroom", room);
		intent.putExtra("inviter", inviter);
		intent.putExtra("password", password);
		this.connection.service.getApplicationContext().sendBroadcast(intent);
	}
}
