package org.ralvoto.messages;

import android.content.ContentValues;
import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import org.ralvoto.messages.acc.util.MucJoiner;
import org.ralvoto.messages.account.MessageStore;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.xmpp.IXMPPScript;

/**
 * Handles a room announcement (PEP) after its random delay: the stored room takes the announced
 * description, and a known room that is not joined yet is joined.
 */
final class MucJoinTask implements Runnable {
    final MmsApp app;
    final String sender;
    final int delay;
    final Context context;
    final String text;
    final String mucRoom;

    MucJoinTask(MmsApp app, String sender, int delay, Context context, String text, String mucRoom) {
        this.app = app;
        this.sender = sender;
        this.delay = delay;
        this.context = context;
        this.text = text;
        this.mucRoom = mucRoom;
    }

    @Override
    public void run() {
        MessageStore store = MessageStore.getInstance(context);
        long roomId = store.getRoomIdByEucId(mucRoom);
        if (DebugLog.enabled) {
            DebugLog.log("MmsApp", "room announcement from " + sender + " for " + mucRoom
                    + " after " + delay + " ms, room id " + roomId);
        }
        if (roomId == -1L) {
            return;
        }
        if (!TextUtils.isEmpty(text)) {
            ContentValues values = new ContentValues();
            values.put("desc", text);
            store.updateChatRoomByEucId(mucRoom, values);
        }
        IXMPPScript script = MmsApp.getXmppScript();
        try {
            if (script != null && script.isLoggedIn() && !script.isRoomJoined(mucRoom)) {
                new MucJoiner(context).login(mucRoom, roomId);
            }
        } catch (RemoteException e) {
            DebugLog.error("MmsApp", "join " + mucRoom + " failed: " + e);
        }
    }
}
