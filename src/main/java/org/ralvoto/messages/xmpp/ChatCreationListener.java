/*
 * Receives each chat Smack creates, records it with the service, and adds a message listener only
 * to chats the other side started.
 */
package org.ralvoto.messages.xmpp;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;

final class ChatCreationListener implements ChatManagerListener
{
    final RalvotoXMPPService service;

    ChatCreationListener(RalvotoXMPPService service)
    {
        this.service = service;
    }

    @Override
    public final void chatCreated(Chat chat, boolean createdLocally)
    {
        service.rememberChat(chat);
        // Chats created locally get no listener here, so their incoming messages are not routed
        // through this path.
        if (!createdLocally) {
            chat.addMessageListener(new IncomingChatMessageListener(this));
        }
    }
}
