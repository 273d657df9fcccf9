/*
 * Flips the visible flag of a row's occupant on tap and swaps the disable icon to match. It then
 * posts message code 104 to the adapter's handler, with the occupant's status value stored under
 * occupantId.
 */
package org.ralvoto.messages.acc.adapter;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import org.ralvoto.messages.acc.model.RoomOccupant;
import org.ralvoto.messages7.R;

final class DisableToggleListener implements View.OnClickListener {
    final ContactListAdapter adapter;
    final RoomOccupant contact;
    final ViewHolder2 holder;

    DisableToggleListener(ContactListAdapter adapter, RoomOccupant contact, ViewHolder2 holder) {
        this.adapter = adapter;
        this.contact = contact;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        // The drawable chosen for each flag matches the one bindItem uses, so the row looks the
        // same after a later rebind.
        if (contact.isVisible()) {
            contact.setVisible(false);
            holder.disableView.setBackgroundResource(R.drawable.acc_left_item_disable);
        } else {
            contact.setVisible(true);
            holder.disableView.setBackgroundResource(R.drawable.acc_left_item_undisable);
        }

        Message message = adapter.handler.obtainMessage();
        message.what = 104;
        Bundle args = new Bundle();
        args.putString("occupantId", contact.getStatus());
        message.setData(args);
        adapter.handler.sendMessage(message);
    }
}
