/*
 * Sets a room's subject through its held MultiUserChat and broadcasts type 66 with the room and a
 * success flag, without logging any failure.
 */
package org.ralvoto.messages.xmpp;

import android.content.Intent;

import org.jivesoftware.smack.SmackException.NoResponseException;
import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.MultiUserChat;

final class ChangeSubjectTask implements Runnable {
    
    final XMPPServiceStub service;
    final String roomJid;
    final String subject;
    
    ChangeSubjectTask(XMPPServiceStub service, String room, String subject) {
        super();
        this.service = service;
        this.roomJid = room;
        this.subject = subject;
    }

    @Override
    public final void run() {
        // Failures are swallowed, so a room that is not held, a lost connection, a server error
        // and no reply all look the same to the receiver: xmpp_result false.
        boolean changed;
        changed = false;
        MultiUserChat muc = RalvotoXMPPService.getMultiUserChat(this.roomJid);
        if (muc != null) {
            try {
                muc.changeSubject(this.subject);
                changed = true;
            } catch (NotConnectedException e) {
            } catch (XMPPException e) {
            } catch (NoResponseException e) {
            }
        }
        Intent intent = RalvotoXMPPService.createBroadcastIntent(this.service.service.getApplicationContext());
        intent.putExtra("xmpp_type", 66);
        intent.putExtra("xmpp_muc_msg", true);
        intent.putExtra("xmpp_mucroom", this.roomJid);
        intent.putExtra("xmpp_result", changed);
        this.service.service.sendBroadcast(intent);
    }

}
