package org.ralvoto.messages.mms;

/**
 * The stored or received PDU of a message could not be parsed.
 */
public class PduParseException extends MmsException {

    public PduParseException(String message) {
        super(message);
    }

    public PduParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
