/*
 * Asks the static room remover on RalvotoXMPPService to remove the room with this jid, if a
 * remover is set.
 */
package org.ralvoto.messages.xmpp;

final class MucRoomRemoveTask implements Runnable {
	final XMPPServiceStub service;
	final String jid;
	
	MucRoomRemoveTask(XMPPServiceStub service, String jid) {
		this.service = service;
		this.jid = jid;
	}

	@Override
	public final void run() {
		if (RalvotoXMPPService.mucRoomRemover != null)
			RalvotoXMPPService.mucRoomRemover.removeRoom(this.jid);
	}
}
