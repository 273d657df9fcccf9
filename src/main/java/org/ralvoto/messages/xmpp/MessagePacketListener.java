/*
 * Passes each message for one group chat room to the service's room message handler, along with
 * the room the listener was made for. Messages that carry a subject are not passed on.
 */
package org.ralvoto.messages.xmpp;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

final class MessagePacketListener implements PacketListener
{
    final RalvotoXMPPService service;
    
    final String room;

    MessagePacketListener(RalvotoXMPPService service, String room)
    {
        this.service = service;
        this.room = room;
    }

    @Override
    public final void processPacket(Packet packet)
    {
        // The cast needs the listener to be registered behind a filter that lets only Message
        // packets through; any other packet type would throw here.
        Message message = (Message)packet;
        String subject = message.getSubject();
        
        // A message with a non-null subject, such as a room subject change, is dropped here
        // without any broadcast.
        if (subject == null) {
            RalvotoXMPPService.processMucMessage(service, service.getApplicationContext(), (Message)packet, room);
        }
    }
}
