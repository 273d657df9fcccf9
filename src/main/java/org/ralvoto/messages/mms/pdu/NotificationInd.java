package org.ralvoto.messages.mms.pdu;

import java.util.Map;

/**
 * m-notification-ind: an MMS is waiting at the content location.
 */
public class NotificationInd extends GenericPdu {

    public NotificationInd(Map values) {
        super(130, values);
    }

    public byte[] getContentLocation() {
        return getTextValue(CONTENT_LOCATION);
    }

    public byte[] getSubject() {
        return getTextValue(SUBJECT);
    }

    public long getExpiry() {
        return getLongValue(EXPIRY);
    }

    public long getMessageSize() {
        return getLongValue(MESSAGE_SIZE);
    }
}
