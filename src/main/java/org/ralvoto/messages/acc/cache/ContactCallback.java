/*
 * Callback that receives a room occupant once a ContactRequest finds it in the cache.
 */
package org.ralvoto.messages.acc.cache;

import org.ralvoto.messages.acc.model.RoomOccupant;

public interface ContactCallback {
    void onContactLoaded(RoomOccupant contact);
}
