/*
 * Passes the jid to the static MUC listener on RalvotoXMPPService, doing nothing when none is set.
 */
package org.ralvoto.messages.xmpp;

final class MucListenerNotifyTask implements Runnable {
	final XMPPServiceStub service;
	final String jid;
	
	MucListenerNotifyTask(XMPPServiceStub service, String jid) {
		this.service = service;
		this.jid = jid;
	}

	@Override
	public final void run() {
		if (RalvotoXMPPService.mucListener != null)
			RalvotoXMPPService.mucListener.notifyListener(this.jid);
	}
}
