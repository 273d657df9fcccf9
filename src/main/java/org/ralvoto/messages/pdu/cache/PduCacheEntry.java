package org.ralvoto.messages.pdu.cache;

import org.ralvoto.messages.pdu.model.Pdu;

/**
 * A cached PDU with the box and thread it was stored in.
 */
public final class PduCacheEntry {
    private final Pdu pdu;
    private final int messageBox;
    private final long threadId;

    public PduCacheEntry(Pdu pdu, int messageBox, long threadId) {
        this.pdu = pdu;
        this.messageBox = messageBox;
        this.threadId = threadId;
    }

    public Pdu getPdu() {
        return pdu;
    }

    public int getMessageBox() {
        return messageBox;
    }

    public long getThreadId() {
        return threadId;
    }
}
