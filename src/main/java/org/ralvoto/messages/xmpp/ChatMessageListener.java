/*
 * Smack message listener that hands each incoming chat message to
 * RalvotoXMPPService.handleChatMessage; the Chat it arrived on is not passed along, so the service
 * works from the Message alone.
 */
package org.ralvoto.messages.xmpp;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;

final class ChatMessageListener implements MessageListener {
    
    final RalvotoXMPPService service;
    
    ChatMessageListener(RalvotoXMPPService service) {
        super();
        this.service = service;
    }

    @Override
    public final void processMessage(Chat chat, Message message) {
        this.service.handleChatMessage(message);
    }

}
