/*
 * Sends a friend request carrying "OK" for the occupant filled in by prepareChatInfo, then posts
 * message 21. arg1 holds the result code's ordinal, and a null result is reported as TYPE_ERROR,
 * so the handler always gets a code.
 */
package org.ralvoto.messages.account;

import android.os.Message;

import org.ralvoto.messages.xmpp.ResultCode;
import org.ralvoto.messages.xmpp.TypedResult;
import org.ralvoto.messages.xmpp.XmppUtils;

final class ConfirmInviteRunnable implements Runnable {

    final AccPersonalActivity activity;

    ConfirmInviteRunnable(AccPersonalActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.prepareChatInfo();

        TypedResult typedResult = XmppUtils.sendFriendRequest(activity.context, activity.occupantInfo.accountId,
                activity.occupantInfo.nickname, activity.occupantInfo.encodedJid, activity.occupantInfo.md5MyOccupantId,
                activity.occupantInfo.occupantKey, "OK");

        Message message = new Message();

        message.what = 21;

        if (typedResult != null) {
            // Because arg1 carries an ordinal, reordering ResultCode changes which code the
            // receiver decodes.
            message.arg1 = typedResult.getResultCode().ordinal();
        } else {
            message.arg1 = ResultCode.TYPE_ERROR.ordinal();
        }

        activity.handler.sendMessage(message);

    }

}
