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
                    + activity.occupantInfo.clientId + " userId=" + activity.occupantInfo.userId
                    + " accName=" + activity.occupantInfo.accName + " md5MyOccupantId="
                    + activity.occupantInfo.md5MyOccupantId + " md5OtherOccupantId="
                    + activity.occupantInfo.md5OtherOccupantId);
        }

        TypedResult typedResult = XmppUtils.getFriendship(activity.context, activity.occupantInfo.clientId,
                activity.occupantInfo.userId, activity.occupantInfo.accName, activity.occupantInfo.md5MyOccupantId,
                activity.occupantInfo.md5OtherOccupantId);

        Message message = activity.handler.obtainMessage(9);

        message.obj = typedResult;

        activity.handler.sendMessage(message);
    }
}
