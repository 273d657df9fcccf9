package org.ralvoto.messages.mms.pdu;

import java.util.HashMap;
import java.util.Map;

import org.ralvoto.messages.pdu.model.Pdu;

/**
 * A PDU received by WAP push, with its header values by header field code.
 */
public class GenericPdu extends Pdu {
    /** Header field codes (WAP-209 / OMA MMS encapsulation). */
    public static final int CONTENT_LOCATION = 0x83;
    public static final int DATE = 0x85;
    public static final int EXPIRY = 0x88;
    public static final int FROM = 0x89;
    public static final int MESSAGE_CLASS = 0x8A;
    public static final int MESSAGE_ID = 0x8B;
    public static final int MESSAGE_TYPE = 0x8C;
    public static final int MMS_VERSION = 0x8D;
    public static final int MESSAGE_SIZE = 0x8E;
    public static final int STATUS = 0x95;
    public static final int SUBJECT = 0x96;
    public static final int TO = 0x97;
    public static final int TRANSACTION_ID = 0x98;
    public static final int READ_STATUS = 0x9B;

    private final Map values;

    public GenericPdu(int messageType, Map values) {
        super(messageType);
        this.values = values != null ? values : new HashMap();
    }

    public byte[] getTextValue(int field) {
        Object value = values.get(Integer.valueOf(field));
        return value instanceof byte[] ? (byte[]) value : null;
    }

    public long getLongValue(int field) {
        Object value = values.get(Integer.valueOf(field));
        return value instanceof Long ? ((Long) value).longValue() : -1L;
    }

    public byte[] getFrom() {
        return getTextValue(FROM);
    }

    public byte[] getTransactionId() {
        return getTextValue(TRANSACTION_ID);
    }
}
