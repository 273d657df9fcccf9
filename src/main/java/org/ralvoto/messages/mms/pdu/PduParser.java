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
    private static final int CONTENT_TYPE = 0x84;

    /** Well-known content types (WSP assigned numbers) of message parts. */
    private static final String[] CONTENT_TYPES = new String[0x34];

    static {
        CONTENT_TYPES[0x00] = "*/*";
        CONTENT_TYPES[0x01] = "text/*";
        CONTENT_TYPES[0x02] = "text/html";
        CONTENT_TYPES[0x03] = "text/plain";
        CONTENT_TYPES[0x06] = "text/x-vCalendar";
        CONTENT_TYPES[0x07] = "text/x-vCard";
        CONTENT_TYPES[0x1C] = "image/*";
        CONTENT_TYPES[0x1D] = "image/gif";
        CONTENT_TYPES[0x1E] = "image/jpeg";
        CONTENT_TYPES[0x1F] = "image/tiff";
        CONTENT_TYPES[0x20] = "image/png";
        CONTENT_TYPES[0x21] = "image/vnd.wap.wbmp";
        CONTENT_TYPES[0x23] = "application/vnd.wap.multipart.mixed";
        CONTENT_TYPES[0x33] = "application/vnd.wap.multipart.related";
    }

    private final byte[] data;
    private int pos;
    private int bodyStart = -1;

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
            if (pos >= data.length) {
                throw new PduParseException("Truncated PDU");
            }
            if (field == CONTENT_TYPE) {
                // The body follows the content type, the last header.
                skipValue();
                bodyStart = pos;
                break;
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
                    values.put(Integer.valueOf(field), Long.valueOf(octet));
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
                    // The address without its type suffix ("/TYPE=PLMN").
                    String from = fromToken == 0x80 ? new String(readEncodedText()) : "";
                    values.put(Integer.valueOf(field), (from.indexOf('/') > 0 ? from.substring(0, from.indexOf('/')) : from).getBytes());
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

    /**
     * The parts of a multipart body (retrieve-conf); call after parse().
     */
    public PduBodyContents parseParts() {
        PduBodyContents body = new PduBodyContents();
        if (bodyStart < 0 || bodyStart >= data.length) {
            return body;
        }
        pos = bodyStart;
        int count = readUintvar();
        for (int i = 0; i < count && pos < data.length; i++) {
            int headersLength = readUintvar();
            int dataLength = readUintvar();
            int headersEnd = pos + headersLength;
            PduPart part = new PduPart();
            part.setContentType(PduStore.getBytes(readContentType()));
            while (pos < headersEnd) {
                int header = data[pos++] & 0xFF;
                if (header == 0x8E) {
                    part.setContentLocation(readText());
                } else if (header == 0xC0) {
                    part.setName(readText());
                } else {
                    skipValue();
                }
            }
            pos = headersEnd;
            byte[] partData = new byte[Math.max(0, Math.min(dataLength, data.length - pos))];
            System.arraycopy(data, pos, partData, 0, partData.length);
            part.setData(partData);
            pos += dataLength;
            body.addPart(part);
        }
        return body;
    }

    private String readContentType() {
        int first = data[pos] & 0xFF;
        if (first >= 0x80) {
            pos++;
            int index = first & 0x7F;
            return index < CONTENT_TYPES.length && CONTENT_TYPES[index] != null
                    ? CONTENT_TYPES[index] : "application/octet-stream";
        }
        if (first > 0x1F) {
            return new String(readText());
        }
        int length = readValueLength();
        int end = pos + length;
        String type;
        int inner = data[pos] & 0xFF;
        if (inner >= 0x80) {
            pos++;
            int index = inner & 0x7F;
            type = index < CONTENT_TYPES.length && CONTENT_TYPES[index] != null
                    ? CONTENT_TYPES[index] : "application/octet-stream";
        } else {
            type = new String(readText());
        }
        pos = end;
        return type;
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
        if (first <= 0x1F) {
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
