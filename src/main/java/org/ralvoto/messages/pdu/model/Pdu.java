package org.ralvoto.messages.pdu.model;

/**
 * A message PDU: its Message-Type header (128 send-req, 130 notification-ind, 132 retrieve-conf,
 * 134 delivery-ind, 136 read-orig-ind).
 */
public class Pdu {
    private int messageType;

    public Pdu(int messageType) {
        this.messageType = messageType;
    }

    public int getMessageType() {
        return messageType;
    }
}
