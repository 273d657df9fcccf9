/*
 * Carries the position and holder from ContactListAdapter.getView into an asynchronous
 * ContactRequest. When onContactLoaded delivers the occupant, it rebinds that holder through the
 * adapter's bindItem.
 */
package org.ralvoto.messages.acc.adapter;

import org.ralvoto.messages.acc.cache.ContactCallback;
import org.ralvoto.messages.acc.model.RoomOccupant;

final class ItemBindCallback implements ContactCallback {
    final ContactListAdapter adapter;
    final int position;
    final ViewHolder2 holder;

    ItemBindCallback(ContactListAdapter adapter, int position, ViewHolder2 holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public final void onContactLoaded(RoomOccupant occupant) {
        this.adapter.bindItem(this.position, this.holder, occupant);
    }
}
