/*
 * Queues the first count shared Uris to the compose handler, one what-0 message each carrying the
 * type, the Uri string and an append flag set to true, so they are attached in list order.
 */
package org.ralvoto.messages.ui;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;

import java.util.ArrayList;

final class SendUriMessagesTask implements Runnable {
    SendUriMessagesTask(ComposeMessageActivity activity, int count, ArrayList uris, String type) {
        super();
        this.cMA = activity;
        this.count = count;
        this.uris = uris;
        this.type = type;
    }

    public final void run() {
        for(int i = 0; i < this.count; ++i) {
            // Each element must be a Uri and count may not exceed the list size; count 2 sends
            // messages for entries 0 and 1 only.
            Parcelable p = (Parcelable) this.uris.get(i);
            Message msg = new Message();
            msg.what = 0;
            Bundle bundle = new Bundle();
            bundle.putString("type", this.type);
            bundle.putString("uri", ((Uri)p).toString());
            bundle.putBoolean("append", true);
            msg.setData(bundle);
            this.cMA.mComposeMessageHandler.sendMessage(msg);
        }
    }

    final int count;
    final ArrayList uris;
    final String type;
    final ComposeMessageActivity cMA;
}
