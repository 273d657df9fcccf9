package org.ralvoto.messages.mms.pdu;

import java.util.Map;

/**
 * m-delivery-ind: delivery report of a sent MMS.
 */
public class DeliveryInd extends GenericPdu {

    public DeliveryInd(Map values) {
        super(134, values);
    }

    public byte[] getMessageId() {
        return getTextValue(MESSAGE_ID);
    }

    public int getStatus() {
        return (int) getLongValue(STATUS);
    }
}
