package org.ralvoto.messages;

/**
 * The encryption options chosen for the message being composed, kept as bit flags:
 * 1 silent, 2 burn after reading, 4 PGP, 8 OTR, 32 mask.
 */
public final class EncrypTypeManager {
    private int types = 0;

    public EncrypTypeManager() {
    }

    public void addType(int type) {
        types |= type;
    }

    public void removeType(int type) {
        types &= ~type;
    }

    private boolean has(int type) {
        return (types & type) == type;
    }

    public boolean isSilent() {
        return has(1);
    }

    public boolean isBurnAfterReading() {
        return has(2);
    }

    public boolean isEncryptPGP() {
        return has(4);
    }

    public boolean isOtr() {
        return has(8);
    }

    public boolean isMask() {
        return has(32);
    }
}
