/*
 * Fills resultIntent's "result" extra with the service's stored result for key. If the service is
 * not ready or has no result, the intent is left unchanged.
 */
package org.ralvoto.messages.xmpp;

import android.content.Intent;

final class GetResultTask implements Runnable {
	final XMPPServiceStub service;
	final String key;
	final Intent resultIntent;
	
	GetResultTask(XMPPServiceStub service, String key, Intent resultIntent) {
		this.service = service;
		this.key = key;
		this.resultIntent = resultIntent;
	}

	@Override
	public final void run() {
		if (this.service.service.isServiceReady()) {
			String result = this.service.service.getRequestResult(key);
			if (result != null) {
				this.resultIntent.putExtra("result", result);
			}
		}				
	}
}
