package org.ralvoto.messages.mms.pdu;

import java.util.Map;

/**
 * m-read-orig-ind: read report of a sent MMS.
 */
public class ReadOrigInd extends GenericPdu {

    public ReadOrigInd(Map values) {
        super(136, values);
    }

    public byte[] getMessageId() {
        return getTextValue(MESSAGE_ID);
    }

    public int getReadStatus() {
        return (int) getLongValue(READ_STATUS);
    }
}
