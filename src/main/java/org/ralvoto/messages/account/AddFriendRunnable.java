/*
 * Sends a friend request on the calling thread and reports the outcome back to
 * SendFriendRequestActivity through its handler. The request uses the client id, the account
 * email, the username taken from the activity's room JID, both hashed occupant ids and the given
 * message text. The handler receives a message with what set to 1 and arg1 set to a ResultCode
 * ordinal, which FriendRequestHandler reads back.
 */
package org.ralvoto.messages.account;

import android.os.Message;

import mobi.ralvoto.common.account.AccountHelper;
import org.ralvoto.messages.util.DebugLog;

import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.xmpp.ResultCode;
import org.ralvoto.messages.xmpp.TypedResult;
import org.ralvoto.messages.xmpp.XmppUtils;

final class AddFriendRunnable implements Runnable {

    final SendFriendRequestActivity activity;
    final String requestMessage;

    AddFriendRunnable(SendFriendRequestActivity las, String s) {
        activity = las;
        requestMessage = s;
    }

    @Override
    public final void run() {
            // All inputs are read from the activity when run executes, not when the task is built,
            // so they reflect the activity's fields at that moment.
            String clientId = AccountHelper.getClientId(activity.context);
            String userId = MessageUtils2.getEmail(activity.context);
            String accName = XmppUtils.getUsername(activity.mucJid);
            if (org.ralvoto.messages.util.DebugLog.DEBUG)
                DebugLog.debug("tomlee", (new StringBuilder("onClick() add friend clientID=")).append(clientId).append(" userId=").
                        append(userId).append(" accName=").append(accName).append(" md5MyOccupantId=").append(activity.md5MyOccupantId).
                        append(" md5OtherOccupantId=").append(activity.md5OtherOccupantId).toString());
            TypedResult result = XmppUtils.sendFriendRequest(activity.context, clientId, userId, accName, activity.md5MyOccupantId, activity.md5OtherOccupantId, requestMessage);
            Message message = new Message();
            message.what = 1;
            // A null result is reported as TYPE_ERROR, so the handler always gets an ordinal it
            // can compare.
            if (result != null){
                message.arg1 = result.getResultCode().ordinal();
            }else{
                message.arg1 = ResultCode.TYPE_ERROR.ordinal();
            }
            // sendMessage delivers the result on the handler's looper thread, where the activity
            // is closed.
            activity.handler.sendMessage(message);
        
    }
}
