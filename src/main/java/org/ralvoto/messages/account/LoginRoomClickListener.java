/*
 * Joins the chat room described by the ChatMessage this listener was created with. Each click
 * builds a new MucJoiner for the activity and calls loginFromInfo with that item, logging the jid
 * when debug logging is on.
 */
package org.ralvoto.messages.account;

import android.view.View;

import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.acc.model.ChatMessage;
import org.ralvoto.messages.acc.util.MucJoiner;

final class LoginRoomClickListener implements View.OnClickListener {

    final AccPersonalActivity activity;
    final ChatMessage roomItem;

    LoginRoomClickListener(AccPersonalActivity activity, ChatMessage item) {
        this.activity = activity;
        this.roomItem = item;
    }

    @Override
    public final void onClick(View v) {
        MucJoiner joiner = new MucJoiner(activity);

        if (org.ralvoto.messages.util.DebugLog.enabled){
            DebugLog.log("dbg", "login roomName=" + roomItem.getJid());
        }

        joiner.loginFromInfo(roomItem);
    }
}
