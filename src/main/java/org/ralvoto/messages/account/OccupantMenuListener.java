package org.ralvoto.messages.account;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;

import org.ralvoto.messages.acc.chat.ComposeFragment;
import org.ralvoto.messages.acc.model.ChatItemHolder;

/**
 * Handles the chat menu for the tab stored in chatMode; items are identified by resource id.
 */
final class OccupantMenuListener implements DialogInterface.OnClickListener {

    final AccActivity activity;

    OccupantMenuListener(AccActivity as) {
        activity = as;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        long l = ((AlertDialog)dialoginterface).getListView().getItemIdAtPosition(i);
        // Cancel item.
        if (l == 2131166142L){
            dialoginterface.dismiss();
        }else if (l == 2131166308L){
            // Marks the conversation as displayed and read, then refreshes that one tab.
            activity.skipTabUpdate = Boolean.valueOf(true);
            activity.eucDBManager.setConversationDisplay(Long.valueOf(((ChatItemHolder)activity.pages
                    .get(activity.occupantMenuType)).getSize()), 1);
            activity.eucDBManager.setConversationUnread(Long.valueOf(((ChatItemHolder)activity.pages
                    .get(activity.occupantMenuType)).getSize()), 0);
            ChatItemHolder chatItemHolder = (ChatItemHolder)activity.pages.get(activity.occupantMenuType);
            ArrayList arraylist = new ArrayList();
            activity.eucDBManager.refreshConversationSnippet(activity.current_room_id);
            arraylist.add(chatItemHolder);
            AccActivity.updateTabs(activity, arraylist, false);
            activity.refreshTabs(1);
        }else if (l == 2131166858L) {
            // Deletes the conversation, then refreshes its snippet and the tabs.
            activity.skipTabUpdate = Boolean.valueOf(true);
            ChatItemHolder chatItemHolder = (ChatItemHolder)activity.pages.get(activity.occupantMenuType);
            activity.eucDBManager.deleteConversation(chatItemHolder.getTimestamp());
            ArrayList arraylist = new ArrayList();
            activity.eucDBManager.refreshConversationSnippet(activity.current_room_id);
            arraylist.add(chatItemHolder);
            AccActivity.updateTabs(activity, arraylist, false);
            activity.refreshTabs(1);
            dialoginterface.dismiss();
        }else if (l == 2131166859L) {
            // Deletes the thread's messages and marks it read, keeping the conversation.
            activity.eucDBManager.deleteThreadMessages(((ChatItemHolder)activity.pages.get(activity.occupantMenuType)).getTimestamp());
            activity.eucDBManager.setConversationUnread(Long.valueOf(((ChatItemHolder)activity.pages
                    .get(activity.occupantMenuType)).getSize()), 0);
        }else if (l == 2131166872L) {
            // Deletes the room's messages and resets the index of the compose fragment on page 1.
            activity.eucDBManager.deleteMessagesByRoom(activity.current_room_id);
            ((ComposeFragment)((ChatItemHolder)activity.pages.get(1)).getFragment()).resetIndex();
        }
    }
}
