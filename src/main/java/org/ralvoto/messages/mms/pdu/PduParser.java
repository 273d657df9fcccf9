package org.ralvoto.messages.mms.pdu;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.ralvoto.messages.mms.PduParseException;

/**
 * Reads the headers of a pushed MMS PDU (OMA MMS encapsulation, WSP encoding) into a
 * NotificationInd, DeliveryInd or ReadOrigInd.
 */
public final class PduParser {
    private final byte[] data;
    private int pos;

    public PduParser(byte[] data) {
        this.data = data;
    }

    public GenericPdu parse() throws PduParseException {
        if (data == null || data.length < 2) {
            throw new PduParseException("Empty PDU");
        }
        Map values = new HashMap();
        int messageType = -1;
        while (pos < data.length) {
            int field = data[pos++] & 0xFF;
            if (field < 0x80) {
                // Application header: name and value as text.
                pos--;
                readText();
                readText();
                continue;
            }
            switch (field) {
                case GenericPdu.MESSAGE_TYPE:
                case GenericPdu.STATUS:
                case GenericPdu.READ_STATUS:
                case GenericPdu.MMS_VERSION:
                    int octet = data[pos++] & 0xFF;
                    if (field == GenericPdu.MESSAGE_TYPE) {
                        messageType = octet;
                    }
                    values.put(Integer.valueOf(field), Long.valueOf(octet & 0x7F | (field == GenericPdu.MESSAGE_TYPE || field == GenericPdu.STATUS || field == GenericPdu.READ_STATUS ? 0x80 : 0)));
                    break;
                case GenericPdu.CONTENT_LOCATION:
                case GenericPdu.MESSAGE_ID:
                case GenericPdu.TRANSACTION_ID:
                case GenericPdu.TO:
                    values.put(Integer.valueOf(field), readText());
                    break;
                case GenericPdu.SUBJECT:
                    values.put(Integer.valueOf(field), readEncodedText());
                    break;
                case GenericPdu.MESSAGE_CLASS:
                    if ((data[pos] & 0xFF) >= 0x80) {
                        values.put(Integer.valueOf(field), new byte[] { data[pos++] });
                    } else {
                        values.put(Integer.valueOf(field), readText());
                    }
                    break;
                case GenericPdu.DATE:
                case GenericPdu.MESSAGE_SIZE:
                    values.put(Integer.valueOf(field), Long.valueOf(readLongInteger()));
                    break;
                case GenericPdu.EXPIRY:
                    int length = readValueLength();
                    int end = pos + length;
                    int token = data[pos++] & 0xFF;
                    long value = readLongInteger();
                    // 0x81: relative seconds, 0x80: absolute date.
                    values.put(Integer.valueOf(field), Long.valueOf(token == 0x81
                            ? System.currentTimeMillis() / 1000L + value : value));
                    pos = end;
                    break;
                case GenericPdu.FROM:
                    int fromLength = readValueLength();
                    int fromEnd = pos + fromLength;
                    int fromToken = data[pos++] & 0xFF;
                    values.put(Integer.valueOf(field), fromToken == 0x80 ? readEncodedText() : new byte[0]);
                    pos = fromEnd;
                    break;
                default:
                    skipValue();
                    break;
            }
        }
        switch (messageType) {
            case 130:
                return new NotificationInd(values);
            case 134:
                return new DeliveryInd(values);
            case 136:
                return new ReadOrigInd(values);
            default:
                return new GenericPdu(messageType, values);
        }
    }

    private byte[] readText() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (pos < data.length && (data[pos] & 0xFF) == 0x7F) {
            pos++;
        }
        while (pos < data.length && data[pos] != 0) {
            out.write(data[pos++]);
        }
        pos++;
        return out.toByteArray();
    }

    /** Text with an optional charset (Value-length Char-set Text-string). */
    private byte[] readEncodedText() {
        int first = data[pos] & 0xFF;
        if (first < 0x1F || first == 0x1F) {
            int length = readValueLength();
            int end = pos + length;
            if ((data[pos] & 0xFF) >= 0x80) {
                pos++;
            } else {
                readLongInteger();
            }
            byte[] text = readText();
            pos = end;
            return text;
        }
        return readText();
    }

    private int readValueLength() {
        int first = data[pos++] & 0xFF;
        if (first < 0x1F) {
            return first;
        }
        return readUintvar();
    }

    private int readUintvar() {
        int result = 0;
        int octet;
        do {
            octet = data[pos++] & 0xFF;
            result = (result << 7) | (octet & 0x7F);
        } while ((octet & 0x80) != 0 && pos < data.length);
        return result;
    }

    private long readLongInteger() {
        int first = data[pos] & 0xFF;
        if (first >= 0x80) {
            pos++;
            return first & 0x7F;
        }
        int count = data[pos++] & 0xFF;
        long result = 0;
        for (int i = 0; i < count && pos < data.length; i++) {
            result = (result << 8) | (data[pos++] & 0xFF);
        }
        return result;
    }

    private void skipValue() {
        int first = data[pos] & 0xFF;
        if (first >= 0x80) {
            pos++;
        } else if (first <= 0x1F) {
            int length = readValueLength();
            pos += length;
        } else {
            readText();
        }
    }
}
