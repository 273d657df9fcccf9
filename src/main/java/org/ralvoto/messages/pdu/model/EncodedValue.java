package org.ralvoto.messages.pdu.model;

import java.io.UnsupportedEncodingException;

/**
 * A header value as stored (bytes) with its MIBenum charset; getString decodes it.
 */
public class EncodedValue {
    private final int charset;
    private final byte[] data;

    public EncodedValue(int charset, byte[] data) {
        this.charset = charset;
        this.data = data;
    }

    private static String charsetName(int mibEnum) {
        switch (mibEnum) {
            case 3:
                return "US-ASCII";
            case 4:
                return "ISO-8859-1";
            case 1000:
                return "ISO-10646-UCS-2";
            case 1015:
                return "UTF-16";
            case 2025:
                return "GB2312";
            case 2026:
                return "Big5";
            case 17:
                return "Shift_JIS";
            case 106:
            default:
                return "UTF-8";
        }
    }

    public String getString() {
        if (data == null) {
            return "";
        }
        try {
            return new String(data, charsetName(charset));
        } catch (UnsupportedEncodingException e) {
            return new String(data);
        }
    }
}
