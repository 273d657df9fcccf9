package org.ralvoto.messages.otr.core;

/**
 * The peer's OTR instance that an authentication (SMP) step belongs to, by the tag value its
 * question came with (0: the session's current instance).
 */
public final class OtrMessage {

    private final int tagValue;

    public OtrMessage(int tagValue) {
        this.tagValue = tagValue;
    }

    public int getTagValue() {
        return tagValue;
    }
}
