package org.ralvoto.messages;

/**
 * Unchecked, so callers are not forced to declare or catch it.
 */
public class MessagingException extends RuntimeException {

    public MessagingException() {
    }

    public MessagingException(String s) {
        super(s);
    }

}
