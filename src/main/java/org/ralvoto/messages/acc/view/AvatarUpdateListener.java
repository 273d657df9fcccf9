/*
 * Contact-load callback that forwards each loaded occupant's name, icon and id to the owning item.
 * Unlike AvatarChangeListener, it passes the id along instead of filtering by it here.
 */
package org.ralvoto.messages.acc.view;

import org.ralvoto.messages.acc.cache.ContactCallback;
import org.ralvoto.messages.acc.model.RoomOccupant;

final class AvatarUpdateListener implements ContactCallback
{

    AvatarUpdateListener(EucMessageListItem euc)
    {
        owner = euc;
    }

    @Override
    public final void onContactLoaded(RoomOccupant occupant)
    {
        owner.updateAvatarInfo(occupant.getOccupantName(), occupant.getIcon(), occupant.getId());
    }

    final EucMessageListItem owner;
}
