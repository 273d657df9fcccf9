/*
 * Refreshes the occupant shown on one tab page. It looks up the occupant using the page holder's
 * name as the JID and writes the occupant's name onto the holder. It posts message 107 with the
 * name and position to the UI handler, then reloads the private chat for that page.
 */
package org.ralvoto.messages.account;

import android.os.Message;
import android.text.TextUtils;

import org.ralvoto.messages.acc.model.ChatItemHolder;
import org.ralvoto.messages.acc.model.RoomOccupant;
import org.ralvoto.messages.acc.util.OccupantLoader;

final class RefreshOccupantAtTask implements Runnable {

    final int position;
    final AccActivity activity;

    RefreshOccupantAtTask(AccActivity las, int i) {
        activity = las;
        position = i;
    }

    @Override
    public final void run() {
        // The holder's name serves as the occupant JID in the lookup below.
        ChatItemHolder chatItemHolder = (ChatItemHolder)activity.pages.get(position);
        if(chatItemHolder != null) {
            RoomOccupant occupant = OccupantLoader.getOccupantByJid(activity.context, activity.eucId, chatItemHolder.getName());
            if(occupant != null) {
                String occupantName = occupant.getOccupantName();
                // An empty name leaves the tab text unchanged, but the private chat is still
                // reloaded whenever an occupant is found.
                if(!TextUtils.isEmpty(occupantName)) {
                    chatItemHolder.setText(occupantName);
                    Message message = new Message();
                    message.obj = occupantName;
                    message.arg1 = position;
                    message.what = 107;
                    activity.uiHandler.sendMessage(message);
                }
                AccActivity.reloadPrivateChat(activity, chatItemHolder);
            }
        }
    }
}
