package org.ralvoto.messages.euc;

import org.ralvoto.messages.acc.model.AvatarInfo;
import org.ralvoto.messages.util.AvatarStore;
import org.ralvoto.messages.xmpp.OccupantInfo;

import android.os.AsyncTask;

/**
 * Loads the nickname and avatar of a message's occupant off the main thread and shows them if the
 * row still shows that message.
 */
class AvatarLoadTask extends AsyncTask<Void, Void, AvatarInfo> {

    private final EucMessageListItem item;
    private final EucMessageItem message;

    AvatarLoadTask(EucMessageListItem item, EucMessageItem message) {
        this.item = item;
        this.message = message;
    }

    @Override
    protected AvatarInfo doInBackground(Void... params) {
        AvatarInfo avatar = new AvatarInfo();
        OccupantInfo occupant = new EucMessageStore(item.getContext().getApplicationContext())
                .queryOccupant(message.eucId, message.occupantId);
        if (occupant != null) {
            avatar.name = occupant.getNickname();
            avatar.avatar = AvatarLoader.getInstance(item.getContext()).fetchAvatar(occupant.getAvatarKey());
        }
        if (avatar.name == null) {
            avatar.name = message.occupantId;
        }
        AvatarStore.getInstance().put(message.occupantId, avatar);
        return avatar;
    }

    @Override
    protected void onPostExecute(AvatarInfo avatar) {
        if (item.getMessageItem() == message) {
            item.updateAvatarInfo(avatar);
        }
    }
}
