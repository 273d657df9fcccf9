/*
 * Looks up an occupant's display name by JID and updates the chat with it. Unless forceUpdate is
 * set, it inserts an event message at the given position. If tabIndex is not -1, it renames that
 * tab and reloads its private chat. A rename reaches the UI thread as message 107 carrying the
 * name and the tab index.
 */
package org.ralvoto.messages.account;

import android.os.Message;
import android.text.TextUtils;

import org.ralvoto.messages.acc.model.ChatItemHolder;
import org.ralvoto.messages.acc.model.RoomOccupant;
import org.ralvoto.messages.acc.util.OccupantLoader;

final class RefreshOccupantTask implements Runnable {

    final int position;
    final int tabIndex;
    final String occupantId;
    final boolean forceUpdate;
    final AccActivity activity;

    RefreshOccupantTask(AccActivity las, String occId, boolean force, int i, int j) {
        activity = las;
        occupantId = occId;
        forceUpdate = force;
        position = i;
        tabIndex = j;
    }

    @Override
    public final void run() {
        // Nothing happens when no occupant is found or its name is empty.
        RoomOccupant occupant = OccupantLoader.getOccupantByJid(activity.context, activity.eucId, occupantId);
        if(occupant != null) {
            String occupantName = occupant.getOccupantName();
            if(!TextUtils.isEmpty(occupantName)) {
                // When forceUpdate is true, no event message is inserted and only the tab is
                // refreshed.
                if(!forceUpdate)
                    AccActivity.insertEventMessage(activity, position, occupantName, occupantId, true);
                // A tabIndex of -1 means the occupant has no tab to update.
                if(tabIndex != -1) {
                    ChatItemHolder chatItemHolder = (ChatItemHolder)activity.pages.get(tabIndex);
                    if(chatItemHolder != null) {
                        // Message 107 is sent only when the name differs from the tab's current
                        // text, while the private chat is reloaded either way.
                        if(!occupantName.equals(chatItemHolder.getText())) {
                            chatItemHolder.setText(occupantName);
                            Message message = new Message();
                            message.obj = occupantName;
                            message.arg1 = tabIndex;
                            message.what = 107;
                            activity.uiHandler.sendMessage(message);
                        }
                        AccActivity.reloadPrivateChat(activity, chatItemHolder);
                    }
                }
            }
        }
    }
}
