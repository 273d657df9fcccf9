/*
 * Removes a participant from a room. The single roomNick value is split into the room address and
 * the occupant's nickname. The room is taken from the service's held rooms or wrapped fresh for
 * this connection, and kickParticipant is then called with the reason. No result is reported, and
 * any exception is only logged.
 */
package org.ralvoto.messages.xmpp;

import org.ralvoto.messages.util.DebugLog;
import org.jivesoftware.smackx.muc.MultiUserChat;

final class KickParticipantTask implements Runnable {
    
    final XMPPServiceStub service;
    final String roomNick;
    final String reason;
    
    KickParticipantTask(XMPPServiceStub service, String roomNick, String reason) {
        super();
        this.service = service;
        this.roomNick = roomNick;
        this.reason = reason;
    }

    @Override
    public final void run() {
      String roomJid = null;
      String nickname = null;
      MultiUserChat multiUserChat = null;
      try {
          roomJid  = XmppUtils.parseBareAddress(this.roomNick);
          nickname = XmppUtils.parseResource(this.roomNick);
          multiUserChat = RalvotoXMPPService.getMultiUserChat(roomJid);
          if (multiUserChat == null) {
              // A MultiUserChat built here is used for this one kick and is not stored anywhere.
              multiUserChat = new MultiUserChat(this.service.service.xmppConnection, roomJid);
          }
          if (multiUserChat != null) {
              multiUserChat.kickParticipant(nickname, this.reason);
          }
      } catch (Exception e) {
          DebugLog.e("XMPPService", "kickParticipant exception " + e);
      }
    }

}
