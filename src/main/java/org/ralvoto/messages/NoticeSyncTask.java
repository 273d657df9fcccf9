package org.ralvoto.messages;

import android.content.Context;

import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.xmpp.BlacklistAction;
import org.ralvoto.messages.xmpp.TypedResult;
import org.ralvoto.messages.xmpp.XmppUtils;

/**
 * The other side cancelled the friendship (a "cancel" system message): the friendship is
 * cancelled on the server for this side too.
 */
final class NoticeSyncTask implements Runnable {
    final MessageActivity.XMPPReceiver receiver;
    final Context context;
    final String userId;
    final String clientId;
    final String accName;
    final String myOccupantId;
    final String otherOccupantId;

    NoticeSyncTask(MessageActivity.XMPPReceiver receiver, Context context, String userId, String clientId,
            String accName, String myOccupantId, String otherOccupantId) {
        this.receiver = receiver;
        this.context = context;
        this.userId = userId;
        this.clientId = clientId;
        this.accName = accName;
        this.myOccupantId = myOccupantId;
        this.otherOccupantId = otherOccupantId;
    }

    @Override
    public final void run() {
        TypedResult result = XmppUtils.manageFriendship(context, clientId, userId, accName,
                myOccupantId, otherOccupantId, BlacklistAction.CANCEL);
        if (DebugLog.enabled) DebugLog.log("XMPPReceiver", "friendship cancel result " + result);
    }
}
