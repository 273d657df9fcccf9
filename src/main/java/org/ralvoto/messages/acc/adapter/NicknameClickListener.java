/*
 * Handles a tap on a row's at icon by posting message code 105 to the adapter's handler, with the
 * occupant's nickname in the bundle.
 */
package org.ralvoto.messages.acc.adapter;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import org.ralvoto.messages.acc.model.RoomOccupant;

final class NicknameClickListener implements View.OnClickListener {
    final ContactListAdapter adapter;
    final RoomOccupant contact;

    NicknameClickListener(ContactListAdapter adapter, RoomOccupant contact) {
        this.adapter = adapter;
        this.contact = contact;
    }

    @Override
    public final void onClick(View view) {
        Message message = adapter.handler.obtainMessage();
        message.what = 105;
        Bundle args = new Bundle();
        // This uses the same lookup as the private icon's listener. A cache entry found by the
        // status value takes priority; otherwise the bound occupant is used.
        RoomOccupant cached = adapter.contactCache.findByName(this.contact.getStatus());
        if (cached == null) {
            cached = this.contact;
        }
        args.putString("nickname", cached.getOccupantName());
        message.setData(args);
        adapter.handler.sendMessage(message);
    }
}
