/*
 * Pairs a cache with one occupant, waits on a new thread for that occupant to appear in the cache,
 * and reports it through a callback.
 */
package org.ralvoto.messages.acc.cache;

import org.ralvoto.messages.acc.model.RoomOccupant;

public final class ContactRequest {
    final ContactsCache cache;
    final RoomOccupant contact;

    public ContactRequest(final ContactsCache cache, final RoomOccupant contact) {
        this.cache = cache;
        this.contact = contact;
    }

    public final void loadAsync(final ContactCallback callback) {
        // The Handler is built here on the calling thread and binds to that thread's Looper.
        // loadAsync therefore needs a thread with a Looper, and the callback runs on that thread.
        final ContactHandler handler = new ContactHandler(callback);

        new Thread(new ContactWaiter(this, handler)).start();
    }
}
