/*
 * Saves the account's extended info over XMPP off the UI thread and posts the MapResult as message
 * 7, which CreateAccHandler passes to handlerAfterUpdate.
 */
package org.ralvoto.messages.activity;

import android.os.Message;

final class XmppUpdateRunnable implements Runnable{
    final CreateAccActivity activity;
    final String userName;
    final String password;
    final String server ;
    final String email;
    final String phone;


    XmppUpdateRunnable(CreateAccActivity activity, String userName, String password, String server, String email, String phone) {
        this.activity = activity;
        this.userName = userName;
        this.password = password;
        this.server = server;
        this.email = email;
        this.phone = phone;
    }

    @Override
    public final void run() {
            // The nickname slot receives the current jid from accountInfo, read when run executes,
            // so edits made after construction are included.
            org.ralvoto.messages.xmpp.MapResult mapresult = org.ralvoto.messages.xmpp.XmppUtils.setAccExtInfo(
                    activity.context, userName, password, server, activity.accountInfo.getJid(), email, phone);
            // Pending 7 messages are removed first, so when saves overlap only the newest result
            // is delivered.
            activity.handler.removeMessages(7);
            Message message = activity.handler.obtainMessage(7);
            message.obj = mapresult;
            message.sendToTarget();
        }

}
