/*
 * Delivers an occupant found by ContactWaiter's background thread to a ContactCallback, on the
 * thread whose Looper this Handler is bound to.
 */
package org.ralvoto.messages.acc.cache;

import android.os.Handler;
import android.os.Message;

import org.ralvoto.messages.acc.model.RoomOccupant;

public final class ContactHandler extends Handler {
    ContactCallback callback;

    public ContactHandler(final ContactCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void handleMessage(final Message msg) {
        super.handleMessage(msg);

        // Every message is treated as a lookup result; obj can be null if the cache entry was
        // removed after the waiter saw it.
        final RoomOccupant contact = (RoomOccupant) msg.obj;
        callback.onContactLoaded(contact);
    }
}
