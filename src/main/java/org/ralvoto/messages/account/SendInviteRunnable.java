/*
 * Calls XmppUtils.banAccUser with the client id, the user's email, the cached hash for occupantId
 * in mucJid and the room's username. It then posts message 22 with the result code's ordinal in
 * arg1, using TYPE_ERROR when the result is null.
 */
package org.ralvoto.messages.account;

import android.os.Message;

import cn.belrotor.client.ClientInfo;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.xmpp.MapResult;
import org.ralvoto.messages.xmpp.ResultCode;
import org.ralvoto.messages.xmpp.XmppUtils;

final class SendInviteRunnable implements Runnable {

    final AccPersonalActivity activity;

    SendInviteRunnable(AccPersonalActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        String clientId = ClientInfo.getClientId(activity.context);
        String sourceAccId = MessageUtils2.getEmail(activity.context);
        String roomName = XmppUtils.getUsername(activity.mucJid);
        // The hash is keyed by room jid and occupant id, the same lookup CountMessageReceiver
        // makes with eucId and a nickname.
        String occupantHash = XmppUtils.getCachedHash(activity.mucJid, activity.occupantId);
        // The activity itself is passed as the context here, while the calls above use
        // activity.context.
        MapResult result = XmppUtils.banAccUser(activity, clientId, sourceAccId,
                occupantHash, roomName);
        Message message = new Message();

        message.what = 22;

        if (result != null) {
            message.arg1 = result.getResultCode().ordinal();
        } else {
            message.arg1 = ResultCode.TYPE_ERROR.ordinal();
        }

        activity.handler.sendMessage(message);
    }
}
