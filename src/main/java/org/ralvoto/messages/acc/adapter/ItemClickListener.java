/*
 * Click handler for one item that looks up the item's room through the adapter's accManager. It
 * then passes that room and the stored address to GiftListAdapter.openPersonalActivity.
 */
package org.ralvoto.messages.acc.adapter;

import android.view.View;

import org.ralvoto.messages.acc.model.RoomOccupant;

final class ItemClickListener
  implements View.OnClickListener
{
  final GiftListAdapter adapter;
  final RoomOccupant message;
  final String address;

  ItemClickListener(GiftListAdapter adapter, RoomOccupant message, String address)
  {
    this.adapter = adapter;
    this.message = message;
    this.address = address;
  }

  @Override
  public final void onClick(View view)
  {
    // The message's room id is turned into the id that openPersonalActivity expects before it is
    // called.
    String room = this.adapter.accManager.getEucIdById(this.message.getRoomId());
    GiftListAdapter.openPersonalActivity(this.adapter, room, this.address);
  }
}
