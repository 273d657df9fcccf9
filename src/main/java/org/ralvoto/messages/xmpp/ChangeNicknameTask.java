/*
 * Changes the local user's nickname in a multi-user chat room on a worker thread and reports the
 * outcome as a broadcast of type 65. The room must already be held by
 * RalvotoXMPPService.getMultiUserChat. The broadcast is sent in every case and carries the room,
 * the requested nickname and whether the change went through.
 */
package org.ralvoto.messages.xmpp;

import android.content.Intent;

import org.ralvoto.messages.util.DebugLog;
import org.jivesoftware.smack.SmackException.NoResponseException;
import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.MultiUserChat;

final class ChangeNicknameTask implements Runnable {
    
    final XMPPServiceStub service;
    final String roomJid;
    final String nick;
    
    ChangeNicknameTask(XMPPServiceStub service, String room, String nick) {
        super();
        this.service = service;
        this.roomJid = room;
        this.nick = nick;
    }

    @Override
    public final void run() {
      // Stays false unless changeNickname returns normally, so both a room that is not held and
      // each of the three caught failures report false.
      boolean changed;
      changed = false;
      MultiUserChat muc = RalvotoXMPPService.getMultiUserChat(this.roomJid);
      if (muc != null) {
          try {
              muc.changeNickname(this.nick);
              changed = true;
          } catch (NotConnectedException e) {
              DebugLog.e("XMPPService", "changeNickname exception " + e);
          } catch (XMPPException e) {
              DebugLog.e("XMPPService", "changeNickname exception " + e);
          } catch (NoResponseException e) {
              DebugLog.e("XMPPService", "changeNickname exception " + e);
          }
      }
      
      Intent intent = RalvotoXMPPService.createBroadcastIntent(this.service.service.getApplicationContext());
      intent.putExtra("xmpp_type", 65);
      intent.putExtra("xmpp_muc_msg", true);
      intent.putExtra("xmpp_mucroom", this.roomJid);
      intent.putExtra("xmpp_muc_nickname", this.nick);
      intent.putExtra("xmpp_result", changed);
      this.service.service.sendBroadcast(intent);
    }

}
