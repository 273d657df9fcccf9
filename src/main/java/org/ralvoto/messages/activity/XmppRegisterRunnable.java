/*
 * Stores the account's extended info over XMPP off the UI thread. It posts the result, which may
 * be null, to the activity handler as message 6, where CreateAccHandler passes it to
 * handlerAfterRegister. Unlike the update runnable, it takes the nickname from its constructor and
 * clears no pending message.
 */
package org.ralvoto.messages.activity;

import android.os.Message;

final class XmppRegisterRunnable implements Runnable {
    final CreateAccActivity activity;
    final String userName;
    final String password;
    final String server;
    final String nickname;
    final String email;
    final String phone;


    XmppRegisterRunnable(CreateAccActivity activity, String userName, String password, String server, String nickname, String email, String phone) {
        this.activity = activity;
        this.userName = userName;
        this.password = password;
        this.server = server;
        this.nickname = nickname;
        this.email = email;
        this.phone = phone;
    }

    @Override
    public final void run() {
        org.ralvoto.messages.xmpp.MapResult mapResult = org.ralvoto.messages.xmpp.XmppUtils.setAccExtInfo(activity.context, userName, password, server, nickname, email, phone);
        Message message = activity.handler.obtainMessage(6);
        message.obj = mapResult;
        message.sendToTarget();
    }

}
