/*
 * Contact-load callback bound to one room occupant. It ignores loads for other occupants and, on a
 * match, pushes the new name and icon into the owning private message item.
 */
package org.ralvoto.messages.acc.view;

import org.ralvoto.messages.acc.cache.ContactCallback;
import org.ralvoto.messages.acc.model.RoomOccupant;

final class AvatarChangeListener
    implements ContactCallback
{

    AvatarChangeListener(AccPrivateMessageListItem item, RoomOccupant occupant)
    {
        owner = item;
        this.occupant = occupant;
    }

    @Override
    public final void onContactLoaded(RoomOccupant updated)
    {
        // Ids are compared rather than objects, so a freshly loaded RoomOccupant instance still
        // matches the one captured at construction.
        if(updated.getId() == occupant.getId())
            owner.updateAvatarInfo(updated.getOccupantName(), updated.getIcon());
    }

    final AccPrivateMessageListItem owner;
    final RoomOccupant occupant;
}
