package org.ralvoto.messages.pdu.cache;

import org.ralvoto.messages.pdu.model.Pdu;

/**
 * A cached PDU.
 */
public final class PduCacheEntry {
    private final Pdu pdu;

    public PduCacheEntry(Pdu pdu) {
        this.pdu = pdu;
    }

    public Pdu getPdu() {
        return pdu;
    }
}
