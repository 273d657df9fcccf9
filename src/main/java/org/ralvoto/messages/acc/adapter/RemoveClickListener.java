/*
 * Handles a tap on a row's delete icon. It posts message code 106 with the occupant id and the row
 * position captured at bind time, and leaves the removal itself to the handler.
 */
package org.ralvoto.messages.acc.adapter;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import org.ralvoto.messages.acc.model.RoomOccupant;

final class RemoveClickListener implements View.OnClickListener {
    final ContactListAdapter adapter;
    final RoomOccupant contact;
    final int position;

    RemoveClickListener(ContactListAdapter adapter, RoomOccupant contact, int position) {
        this.adapter = adapter;
        this.contact = contact;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        Message message = adapter.handler.obtainMessage();
        message.what = 106;
        Bundle args = new Bundle();
        args.putString("occupantId", contact.getOccupantId());
        // pos is the position when the row was bound. It matches the list only if items has not
        // changed since then.
        args.putInt("pos", position);
        message.setData(args);
        adapter.handler.sendMessage(message);
    }
}
