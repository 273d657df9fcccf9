package org.ralvoto.messages.transaction;

import org.ralvoto.messages.mms.MmsException;

/**
 * Sends one composed message; token identifies the message (its thread) to the sender.
 */
public interface MessageSender {
    boolean sendMessage(long token) throws MmsException;
}
