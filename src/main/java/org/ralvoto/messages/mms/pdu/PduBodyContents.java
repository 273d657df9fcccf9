package org.ralvoto.messages.mms.pdu;

import java.util.ArrayList;
import java.util.List;

/**
 * The parts of a message in their order.
 */
public class PduBodyContents {
    private final List parts = new ArrayList();

    public PduBodyContents() {
    }

    public int getPartsNum() {
        return parts.size();
    }

    public PduPart getPart(int index) {
        return (PduPart) parts.get(index);
    }

    public void addPart(PduPart part) {
        parts.add(part);
    }
}
