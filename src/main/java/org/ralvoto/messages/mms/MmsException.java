package org.ralvoto.messages.mms;

/**
 * A message (MMS) could not be read, stored or built.
 */
public class MmsException extends Exception {

    public MmsException(String message) {
        super(message);
    }

    public MmsException(String message, Throwable cause) {
        super(message, cause);
    }
}
