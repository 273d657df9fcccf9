/*
 * Polls the cache every half second for the requested occupant's id and, once it is present, sends
 * the cached entry to the handler. After about ten seconds it gives up without sending anything,
 * so the callback is never invoked.
 */
package org.ralvoto.messages.acc.cache;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.ralvoto.messages.util.DebugLog;

final class ContactWaiter implements Runnable {
    final Handler handler;
    final ContactRequest request;

    ContactWaiter(final ContactRequest request, final Handler handler) {
        this.request = request;
        this.handler = handler;
    }

    @Override
    public final void run() {
        final long beginTime = System.currentTimeMillis();
        while (!request.cache.containsId(request.contact.getId())) {
            try {
                // An interrupt only prints its trace; polling continues until the id is found or
                // the time runs out.
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Checked after each sleep, so the loop runs about 20 times (10000 / 500) before
            // giving up.
            if (System.currentTimeMillis() - beginTime > 10000L) {
                if (DebugLog.enabled) Log.d("ContactsCache", ">>>>LoadContactInfo>>>timeout>>>>>");
                return;
            }
        }

        final Message msg = Message.obtain();
        // Looked up again under a separate lock, so a clear or remove in between yields null.
        msg.obj = request.cache.findById(request.contact.getId());
        handler.sendMessage(msg);
    }
}
