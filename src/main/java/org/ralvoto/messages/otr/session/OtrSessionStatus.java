package org.ralvoto.messages.otr.session;

/**
 * State of an OTR conversation, as the engine reports it.
 */
public enum OtrSessionStatus {
    PLAINTEXT, ENCRYPTED, FINISHED
}
