/*
 * Contact-load callback that forwards each loaded occupant's name, icon and id to the owner's
 * tips-avatar update, without filtering by id here.
 */
package org.ralvoto.messages.acc.view;

import org.ralvoto.messages.acc.cache.ContactCallback;
import org.ralvoto.messages.acc.model.RoomOccupant;

final class TipsAvatarListener implements ContactCallback
{

    TipsAvatarListener(EucMessageListItem euc)
    {
        owner = euc;
    }

    @Override
    public final void onContactLoaded(RoomOccupant occupant)
    {
        owner.updateTipsAvatarInfo(occupant.getOccupantName(), occupant.getIcon(), occupant.getId());
    }

    final EucMessageListItem owner;
}
