package org.ralvoto.messages.pdu.model;

import org.ralvoto.messages.mms.pdu.PduBodyContents;

/**
 * A stored message with its parts.
 */
public class MultimediaPdu extends Pdu {
    private final PduBodyContents body;

    public MultimediaPdu(int messageType, PduBodyContents body) {
        super(messageType);
        this.body = body;
    }

    public PduBodyContents getBody() {
        return body;
    }
}
