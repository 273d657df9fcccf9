/*
 * Runnable that asks the owning stub's service to reconnect; connect() runs it on its own thread.
 */
package org.ralvoto.messages.xmpp;

final class ReconnectTask implements Runnable {
    final XMPPServiceStub owner;
	
    ReconnectTask(XMPPServiceStub owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.service.reconnect();
    }
}
