/*
 * Asks the service whether a file transfer with the given name is known and broadcasts the answer
 * as type 22 under xmpp_result_filetransfer.
 */
package org.ralvoto.messages.xmpp;

import android.content.Intent;

final class CheckFileTransferTask implements Runnable {
    
    final XMPPServiceStub service;
    final String fileTransferName;
    
    CheckFileTransferTask(XMPPServiceStub service, String fileTranfserName) {
        super();
        this.service = service;
        this.fileTransferName = fileTranfserName;
    }

    @Override
    public final void run() {
        boolean exists = this.service.service.hasFileTransfer(this.fileTransferName);
        Intent intent = RalvotoXMPPService.createBroadcastIntent(this.service.service.getApplicationContext());
        intent.putExtra("xmpp_type", 22);
        // Only the boolean is attached; the transfer name is not sent back with it.
        intent.putExtra("xmpp_result_filetransfer", exists);
        this.service.service.sendBroadcast(intent);
    }

}
