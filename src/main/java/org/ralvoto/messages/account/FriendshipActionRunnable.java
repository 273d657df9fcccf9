/*
 * Applies a BlacklistAction to the occupant through manageFriendship after prepareChatInfo has
 * filled occupantInfo. It then posts message 10 with the result in obj and the action's ordinal in
 * arg1, so the handler knows which action the result belongs to. Occupant identifiers are logged
 * only when DebugLog.enabled is set.
 */
package org.ralvoto.messages.account;

import android.os.Message;

import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.xmpp.BlacklistAction;
import org.ralvoto.messages.xmpp.TypedResult;
import org.ralvoto.messages.xmpp.XmppUtils;

final class FriendshipActionRunnable implements Runnable {

    final BlacklistAction friendship;
    final AccPersonalActivity activity;

    FriendshipActionRunnable(AccPersonalActivity activity, BlacklistAction friendship) {
        this.activity = activity;
        this.friendship = friendship;
    }

    @Override
    public final void run() {
        activity.prepareChatInfo();

        // The check skips building the log string when logging is off.
        if (org.ralvoto.messages.util.DebugLog.enabled) {
            DebugLog.log("dbg", "afGetFriendship() friend " + "clientID="
                    + activity.occupantInfo.accountId + " userId=" + activity.occupantInfo.nickname
                    + " accName=" + activity.occupantInfo.encodedJid + " md5MyOccupantId="
                    + activity.occupantInfo.md5MyOccupantId + " md5OtherOccupantId="
                    + activity.occupantInfo.occupantKey);
        }

        TypedResult typedResult = XmppUtils.manageFriendship(activity.context, activity.occupantInfo.accountId,
                activity.occupantInfo.nickname, activity.occupantInfo.encodedJid, activity.occupantInfo.md5MyOccupantId,
                activity.occupantInfo.occupantKey, friendship);

        Message message = activity.handler.obtainMessage(10);

        message.obj = typedResult;
        // obj can be null here, because this class does not map a null result to TYPE_ERROR the
        // way ConfirmInviteRunnable does.
        message.arg1 = friendship.ordinal();

        activity.handler.sendMessage(message);
    }
}
