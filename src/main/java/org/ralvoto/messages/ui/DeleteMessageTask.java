/*
 * Deletes one message. It asks the XMPP service to cancel it when its mmsStatus is neither 0 nor
 * 1, removes it through SmsMmsManager according to the Uri's authority, then starts an async
 * delete of the same Uri on queryHandler.
 */
package org.ralvoto.messages.ui;

import android.content.ContentUris;
import android.net.Uri;
import android.os.RemoteException;

import org.ralvoto.messages.provider.SmsMmsManager;
import org.ralvoto.messages.xmpp.IXMPPScript;

final class DeleteMessageTask implements Runnable {
    DeleteMessageTask(ComposeMessageActivity activity, MessageItem message, IXMPPScript service, Uri uri) {
        super();
        this.cMA = activity;
        this.message = message;
        this.service = service;
        this.uri = uri;
    }

    public final void run() {
        // A RemoteException from the cancel is only logged, so deletion still goes ahead; a null
        // service skips the cancel.
        if(this.message.mmsStatus != 0 && this.message.mmsStatus != 1) {
            if(this.service != null) {
                try {
                    this.service.cancelMessage((int)this.message.id);
                }
                catch(RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        long threadId = ContentUris.parseId(this.uri);
        if("org.ralvoto.messages.provider.mms".equals(this.uri.getAuthority())) {
            SmsMmsManager.getInstance(this.cMA.appContext).deleteMmsBySelection("_id = " + threadId);
        }
        else {
            SmsMmsManager.getInstance(this.cMA.appContext).deleteSmsById(threadId);
        }

        // Token 9700 marks this delete for queryHandler; the "locked=0" selection is applied only
        // to messages without attachments.
        this.cMA.queryHandler.startDelete(9700, null, this.uri, this.message.hasAttachment ? null : "locked=0", null);
    }

    final IXMPPScript service;
    final ComposeMessageActivity cMA;
    final Uri uri;
    final MessageItem message;
}
