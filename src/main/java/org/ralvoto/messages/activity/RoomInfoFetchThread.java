/*
 * Fetches room information for ContactDetailActivity's roomJid from the remote IXMPPScript service
 * on a background thread and hands it to the activity's handler as message 4.
 */
package org.ralvoto.messages.activity;

import android.os.Message;
import android.os.RemoteException;

import org.ralvoto.messages.xmpp.RalvotoMUCRoomInfo;
import org.ralvoto.messages.xmpp.IXMPPScript;

final class RoomInfoFetchThread extends Thread {
    final ContactDetailActivity activity;
    final IXMPPScript service;

    RoomInfoFetchThread(final ContactDetailActivity contactDetailActivity, final IXMPPScript mConnService) {
        this.activity = contactDetailActivity;
        this.service = mConnService;
    }

    @Override
    public final void run() {
        super.run();
        try {
            final RalvotoMUCRoomInfo info = this.service.getRoomInfo(this.activity.roomJid);
            // 获取组织信息成功
            final Message msg = this.activity.handler.obtainMessage();
            msg.obj = info;
            msg.what = 4;
            this.activity.handler.sendMessage(msg);
        } catch (final RemoteException e) {
            e.printStackTrace();
        }
    }
}
