/*
 * Forwards each message arriving in a remotely started one-to-one chat to the service's shared
 * incoming-message handler, reaching the service through the chat-creation listener that attached
 * it.
 */
package org.ralvoto.messages.xmpp;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;

final class IncomingChatMessageListener implements MessageListener
{
    final ChatCreationListener parent;

    IncomingChatMessageListener(ChatCreationListener parent)
    {
        this.parent = parent;
    }

    @Override
    public final void processMessage(Chat chat, Message newMessage)
    {
        RalvotoXMPPService.handleIncomingMessage(parent.service, newMessage);
    }
}
