/*
 * Fetches the extended profile of the occupant prepared by prepareChatInfo and posts it as message
 * 11, with the ExtProfileResult, which may be null, in obj.
 */
package org.ralvoto.messages.account;

import android.os.Message;

import org.ralvoto.messages.xmpp.ExtProfileResult;
import org.ralvoto.messages.xmpp.XmppUtils;

final class FetchFriendInfoRunnable implements Runnable {

    final AccPersonalActivity activity;

    FetchFriendInfoRunnable(AccPersonalActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.prepareChatInfo();

        ExtProfileResult result = XmppUtils.getOccupantExtProfile(activity.context, activity.occupantInfo.accountId,
                activity.occupantInfo.nickname, activity.occupantInfo.encodedJid, activity.occupantInfo.occupantKey);

        // obtainMessage takes a pooled Message already targeted at this handler, and sendMessage
        // queues it.
        Message message = activity.handler.obtainMessage(11);

        message.obj = result;
        activity.handler.sendMessage(message);
    }
}
