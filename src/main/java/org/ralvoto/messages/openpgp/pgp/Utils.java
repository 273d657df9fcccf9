package org.ralvoto.messages.openpgp.pgp;

/**
 * Small formatting helpers for key ids.
 */
public class Utils {

    private Utils() {
    }

    /** The lowest digits of the value as upper case hex, zero padded to that many digits. */
    public static String toHex(long value, int digits) {
        String hex = Long.toHexString(value).toUpperCase(java.util.Locale.US);
        if (hex.length() > digits) {
            return hex.substring(hex.length() - digits);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = hex.length(); i < digits; i++) {
            sb.append('0');
        }
        return sb.append(hex).toString();
    }
}
