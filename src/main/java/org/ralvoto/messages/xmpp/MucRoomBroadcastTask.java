/*
 * Creates a MUC room from the room info and occupant list over the service's connection. It then
 * broadcasts the outcome with type 61, the MUC flag, the nickname, the room and the result code.
 */
package org.ralvoto.messages.xmpp;

import android.content.Intent;

import java.util.List;

final class MucRoomBroadcastTask implements Runnable {
	final XMPPServiceStub service;
	final String nickname;
	final RalvotoMUCRoomInfo roomInfo;
	final List occupants;
	final String room;
	
	MucRoomBroadcastTask(XMPPServiceStub service, String nickname, RalvotoMUCRoomInfo roomInfo, List occupants, String room) {
		this.service = service;
		this.nickname = nickname;
		this.roomInfo = roomInfo;
		this.occupants = occupants;
		this.room = room;
	}

	@Override
	public final void run() {
		MucResultCode result = this.service.service.createMucRoom(this.service.service.xmppConnection, this.nickname, this.roomInfo, this.occupants);
		Intent broadcastIntent = RalvotoXMPPService.newBroadcastIntent(this.service.service.getApplicationContext());
		broadcastIntent.putExtra("xmpp_type", 61);
		broadcastIntent.putExtra("xmpp_muc_msg", true);
		broadcastIntent.putExtra("xmpp_muc_nickname", this.nickname);
		broadcastIntent.putExtra("xmpp_mucroom", this.room);
		// The result travels as its enum ordinal, so receivers decode it by the order of
		// MucResultCode's constants. Reordering those constants changes what each number means.
		broadcastIntent.putExtra("xmpp_result", result.ordinal());
		this.service.service.sendBroadcast(broadcastIntent);
	}
}
