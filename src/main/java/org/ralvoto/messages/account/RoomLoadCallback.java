/*
 * RoomInfoListener for AccPersonalActivity. On onResult it reads the stored chat room for jid from
 * manager, builds an item view with flag, and appends that view to accsLayout and shows the area
 * only when a view is produced. The MapResult itself is not read, and onRoomInfo does nothing.
 */
package org.ralvoto.messages.account;

import android.view.View;

import org.ralvoto.messages.acc.model.ChatMessage;
import org.ralvoto.messages.acc.util.RoomInfoListener;
import org.ralvoto.messages.xmpp.RalvotoMUCRoomInfo;
import org.ralvoto.messages.xmpp.MapResult;

final class RoomLoadCallback implements RoomInfoListener {

    final AccPersonalActivity activity;
    final MessageStore manager;
    final String jid;
    final boolean flag;


    RoomLoadCallback(AccPersonalActivity activity, MessageStore manager,
            String jid, boolean flag) {

        this.activity = activity;
        this.manager = manager;
        this.jid = jid;
        this.flag = flag;
    }

    @Override
    public final void onResult(MapResult result) {
        ChatMessage item = manager.getChatRoomByEucId(jid);
        // createAccItemView may return null, and then nothing is added.
        View accView = activity.createAccItemView(item, flag);

        if (accView != null) {
            // Each onResult call appends another view and does not replace an earlier one.
            activity.accsLayout.addView(accView);
            activity.setAccsVisible(android.view.View.VISIBLE);
        }
    }

    @Override
    public final void onRoomInfo(RalvotoMUCRoomInfo roomInfo) {
    }

}
