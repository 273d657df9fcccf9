package org.ralvoto.messages.otr;

/**
 * An OTR failure: wraps the engine's exception so callers outside this package need not know it.
 */
public class OtrException extends Exception {

    private static final long serialVersionUID = 1L;

    public OtrException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
