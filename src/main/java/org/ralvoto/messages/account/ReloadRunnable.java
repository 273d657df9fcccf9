package org.ralvoto.messages.account;

import android.os.Message;

import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.xmpp.TypedResult;
import org.ralvoto.messages.xmpp.XmppUtils;

/**
 * Queries the friendship state with the current occupant and posts the possibly null result with
 * what 9.
 */
final class ReloadRunnable implements Runnable {

    final AccPersonalActivity activity;

    ReloadRunnable(AccPersonalActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Fills occupantInfo before it is read.
        activity.prepareChatInfo();

        if (org.ralvoto.messages.util.DebugLog.enabled) {
            DebugLog.log("dbg", "afGetFriendship() friend " + "clientID="
                    + activity.occupantInfo.accountId + " userId=" + activity.occupantInfo.nickname
                    + " accName=" + activity.occupantInfo.encodedJid + " md5MyOccupantId="
                    + activity.occupantInfo.md5MyOccupantId + " md5OtherOccupantId="
                    + activity.occupantInfo.occupantKey);
        }

        TypedResult typedResult = XmppUtils.getFriendship(activity.context, activity.occupantInfo.accountId,
                activity.occupantInfo.nickname, activity.occupantInfo.encodedJid, activity.occupantInfo.md5MyOccupantId,
                activity.occupantInfo.occupantKey);

        Message message = activity.handler.obtainMessage(9);

        message.obj = typedResult;

        activity.handler.sendMessage(message);
    }
}
