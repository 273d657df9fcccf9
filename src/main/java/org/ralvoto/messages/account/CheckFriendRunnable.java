/*
 * Works out whether the current user administers the room mucJid and posts the answer as message
 * 12 with a Boolean in obj. XmppUtils.isAdminUser is asked first. If it says no, the stored chat
 * room for mucJid is looked up and the user's email is compared with its message id.
 */
package org.ralvoto.messages.account;

import android.os.Message;

import org.ralvoto.messages.acc.model.ChatMessage;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.xmpp.XmppUtils;

final class CheckFriendRunnable implements Runnable {

    final AccPersonalActivity activity;

    CheckFriendRunnable(AccPersonalActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        String accId = MessageUtils2.getEmail(activity.context);
        boolean isAdmin = XmppUtils.isAdminUser(activity.context, activity.mucJid);

        if (!isAdmin) {
            ChatMessage item = MessageStore.getInstance(activity.context).getChatRoomByEucId(activity.mucJid);

            if (item != null) {
                // The comparison ignores case, so "A@x" matches "a@x". When no room is stored,
                // isAdmin stays false.
                isAdmin = accId.equalsIgnoreCase(item.getMessageId());
            }
        }

        Message message = new Message();

        message.what = 12;
        message.obj = isAdmin;
        activity.handler.sendMessage(message);
    }
}
