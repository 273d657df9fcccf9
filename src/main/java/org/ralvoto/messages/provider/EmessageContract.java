package org.ralvoto.messages.provider;

import android.net.Uri;

/**
 * The local message table (sms): mirrored SMS and e-messages. The type checks read the bits of
 * secret_type / privacy type values: 1 silent, 2 burn after reading, 4 PGP encrypted, 8 OTR,
 * 16 body kept locked (encrypted with the default key), 32 secret (masked) mode, 64 compressed.
 */
public final class EmessageContract {
    public static final Uri CONTENT_URI = Uri.parse("content://org.ralvoto.messages.provider.sms");

    private static final int SILENT = 0x1;
    private static final int BURN = 0x2;
    private static final int ENCRYPTED = 0x4;
    private static final int OTR = 0x8;
    private static final int LOCKED = 0x10;
    private static final int SECRET = 0x20;
    private static final int COMPRESSED = 0x40;

    /** Message box (type) of rows marked by MessageStore.markSpecialType. */
    private static final int SPECIAL_BOX = 5;

    private EmessageContract() {
    }

    private static boolean has(int type, int bit) {
        return (type & bit) != 0;
    }

    public static boolean isSilent(int type) {
        return has(type, SILENT);
    }

    public static boolean isSilentType(int type) {
        return has(type, SILENT);
    }

    public static boolean isSilentFlag(int type) {
        return has(type, SILENT);
    }

    /** The receiver asks for a receipt: sent as the silent flag. */
    public static boolean isReceiptNeeded(int type) {
        return has(type, SILENT);
    }

    public static boolean isBurn(int type) {
        return has(type, BURN);
    }

    public static boolean isBurnType(int type) {
        return has(type, BURN);
    }

    public static boolean isBurnFlag(int type) {
        return has(type, BURN);
    }

    /** The OTR key needs authentication: sent as the burn flag. */
    public static boolean isOtrKeyAuth(int type) {
        return has(type, BURN);
    }

    public static boolean isEncrypted(int type) {
        return has(type, ENCRYPTED);
    }

    public static boolean isEncryptedType(int type) {
        return has(type, ENCRYPTED);
    }

    public static boolean isPgpEncrypted(int type) {
        return has(type, ENCRYPTED);
    }

    public static boolean isOtr(int type) {
        return has(type, OTR);
    }

    public static boolean isOtrType(int type) {
        return has(type, OTR);
    }

    public static boolean isLockedType(int type) {
        return has(type, LOCKED);
    }

    /** Locked bodies are not re-encoded for the deny list of secret messages. */
    public static boolean isDenyList(int type) {
        return has(type, LOCKED);
    }

    public static boolean isSecret(int type) {
        return has(type, SECRET);
    }

    public static boolean isSecretType(int type) {
        return has(type, SECRET);
    }

    public static boolean isSecretFlag(int type) {
        return has(type, SECRET);
    }

    public static boolean isSecretBox(int type) {
        return has(type, SECRET);
    }

    public static boolean isPrivacy(int type) {
        return has(type, SECRET);
    }

    /** privacy column: 1 for a private (secret) message. */
    public static boolean isPrivacyType(int privacy) {
        return privacy == 1;
    }

    public static boolean isCompressed(int type) {
        return has(type, COMPRESSED);
    }

    public static boolean isSpecialBox(int box) {
        return box == SPECIAL_BOX;
    }
}
