/*
 * Decides for each incoming file offer whether to take it. When the application settings allow
 * online files, the offer goes to a new IncomingFileTask on its own thread; otherwise it is
 * rejected at once.
 */
package org.ralvoto.messages.xmpp;

import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.MessageUtils;
import org.jivesoftware.smackx.filetransfer.FileTransferListener;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;

final class FileTransferRequestListener implements FileTransferListener {
	final RalvotoXMPPService service;

	FileTransferRequestListener(RalvotoXMPPService service) {
		this.service = service;
	}

	public final void fileTransferRequest(
			FileTransferRequest fileTransferRequest) {
		if (MessageUtils.shouldReceiveOnlineFiles(this.service.getApplicationContext())) {
			IncomingFileTask incomingFileTask = new IncomingFileTask(
					this.service, this.service.getApplicationContext(),
					fileTransferRequest);
			// Each request gets a fresh thread, so this listener returns straight away and
			// downloads do not hold up one another.
			new Thread(incomingFileTask).start();
		} else {
			if (DebugLog.enabled) {
				DebugLog.log("XMPPService",
						"not allow to accept online file in config, reject it.");
			}
			// A failure to reject is only logged, and only when debugging is on; it is never
			// rethrown.
			try {
				fileTransferRequest.reject();
			} catch (Exception e) {
				if (DebugLog.enabled) {
					DebugLog.log("XMPPService", "Exception " + e);
				}
			}
		}
	}
}
