/*
 * Handles a tap on a contact row's private icon by posting message code 103 to the adapter's
 * handler, with the contact's id, nickname and occupant id in the bundle.
 */
package org.ralvoto.messages.acc.adapter;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import org.ralvoto.messages.acc.model.RoomOccupant;

final class ContactClickListener implements View.OnClickListener {
    final ContactListAdapter adapter;
    final RoomOccupant contact;

    ContactClickListener(ContactListAdapter adapter, RoomOccupant contact) {
        this.adapter = adapter;
        this.contact = contact;
    }

    @Override
    public final void onClick(View view) {
        Message newMessage = adapter.handler.obtainMessage();
        newMessage.what = 103;
        Bundle args = new Bundle();
        // The cache is searched with the contact's status value. When nothing is found, the
        // occupant captured when the row was bound supplies all three values instead.
        RoomOccupant cached = adapter.contactCache.findByName(this.contact.getStatus());
        if (cached == null) {
            cached = this.contact;
        }
        args.putLong("contactId", cached.getId());
        args.putString("nickname", cached.getOccupantName());
        args.putString("occupantId", cached.getOccupantId());
        newMessage.setData(args);
        adapter.handler.sendMessage(newMessage);
    }
}
