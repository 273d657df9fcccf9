/*
 * Rebuilds pduBodies from the activity's forward Uris, then sends what 1 to the compose handler,
 * which turns the bodies into draft items.
 */
package org.ralvoto.messages.ui;

import android.net.Uri;
import android.os.Message;

import org.ralvoto.messages.mms.PduParseException;
import org.ralvoto.messages.model.PduBody;

final class LoadAttachmentsTask implements Runnable {
    LoadAttachmentsTask(ComposeMessageActivity activity) {
        super();
        this.cMA = activity;
    }

    public final void run() {
        // Clearing first keeps a rerun from duplicating bodies.
        this.cMA.pduBodies.clear();
        int i;
        for(i = 0; i < this.cMA.forwardUris.size(); ++i) {
            try {
                // A Uri that fails to parse is logged and skipped, so three Uris with one bad one
                // give two bodies.
                PduBody body = PduBody.load(this.cMA, ((Uri)this.cMA.forwardUris.get(i)));
                this.cMA.pduBodies.add(body);
            }
            catch(PduParseException e) {
                e.printStackTrace();
            }
        }

        Message msg = new Message();
        msg.what = 1;
        this.cMA.mComposeMessageHandler.sendMessage(msg);
    }

    final ComposeMessageActivity cMA;
}
