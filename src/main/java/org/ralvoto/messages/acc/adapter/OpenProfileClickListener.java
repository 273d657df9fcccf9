/*
 * Opens AccPersonalActivity when a row's avatar is tapped. The extras are the occupant's status
 * value as nick_id, the adapter's mucJid, the room id, the icon, the name and the mood. Values
 * come from the cache entry when one exists, and from the bound occupant otherwise.
 */
package org.ralvoto.messages.acc.adapter;

import android.content.Intent;
import android.view.View;

import org.ralvoto.messages.account.AccPersonalActivity;
import org.ralvoto.messages.acc.model.RoomOccupant;

final class OpenProfileClickListener implements View.OnClickListener {
    final ContactListAdapter adapter;
    final RoomOccupant contact;

    OpenProfileClickListener(ContactListAdapter adapter, RoomOccupant contact) {
        this.adapter = adapter;
        this.contact = contact;
    }

    @Override
    public final void onClick(View view) {
        RoomOccupant cached = adapter.contactCache.findByName(this.contact.getStatus());
        if (cached == null) {
            cached = this.contact;
        }

        Intent intent = new Intent(this.adapter.context, AccPersonalActivity.class);
        intent.putExtra("nick_id", cached.getStatus());
        intent.putExtra("mucJid", this.adapter.mucJid);
        intent.putExtra("room_id", cached.getRoomId());

        String icon = cached.getIcon();
        intent.putExtra("occupant_icon", icon);
        intent.putExtra("occupant_name", cached.getOccupantName());
        intent.putExtra("occupant_mood", cached.getMood());
        // Code 112 is queued on the handler before the activity starts. sendEmptyMessage only
        // enqueues it, so the handler processes it later on its looper.
        this.adapter.handler.sendEmptyMessage(112);
        this.adapter.context.startActivity(intent);
    }
}
