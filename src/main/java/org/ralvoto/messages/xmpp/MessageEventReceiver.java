/*
 * Turns displayed notifications into broadcasts of xmpp_type 13 carrying the sender and the
 * acknowledged packet id. The delivered, composing, offline and cancelled callbacks do nothing.
 */
package org.ralvoto.messages.xmpp;

import android.content.Intent;

import org.ralvoto.messages.util.DebugLog;
import org.jivesoftware.smackx.xevent.MessageEventNotificationListener;

final class MessageEventReceiver implements MessageEventNotificationListener {
	final RalvotoXMPPService service;

	MessageEventReceiver(RalvotoXMPPService service) {
		this.service = service;
	}

	public final void deliveredNotification(String from, String packetID) {
	}

	public final void displayedNotification(String from, String packetID) {
		if (DebugLog.enabled) {
			DebugLog.log("XMPPService", "displayedNotification from " + from
					+ " : packetID " + packetID);
		}

		Intent intent = RalvotoXMPPService.createBroadcastIntent(service.getApplicationContext());
		intent.putExtra("xmpp_type", 13);
		intent.putExtra("xmpp_from", from);
		intent.putExtra("xmpp_eid", packetID);
		// The resource is stripped first, so any sender whose bare JID ends with the chat room
		// domain is flagged with xmpp_muc_privmsg.
		if (XmppUtils.getBareJid(from).endsWith("@chatroom.xmpp.chat.example")) {
			intent.putExtra("xmpp_muc_privmsg", true);
		}
		service.sendBroadcast(intent);
	}

	public final void composingNotification(String from, String packetID) {
	}

	public final void offlineNotification(String from, String packetID) {
	}

	public final void cancelledNotification(String from, String packetID) {
	}
}
