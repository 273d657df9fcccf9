package org.ralvoto.messages.otr;

import java.security.KeyPair;
import java.security.PublicKey;

import org.ralvoto.messages.otr.session.OtrAccount;

/**
 * Keys of OTR: the local key pair per account and the public keys of peers.
 */
public abstract class OtrKeyStoreBase {

    public abstract String getLocalFingerprint(OtrAccount account);

    public abstract void generateLocalKeyPair(OtrAccount account);

    public abstract KeyPair getLocalKeyPair(OtrAccount account);

    public abstract byte[] getLocalFingerprintRaw(OtrAccount account);

    /** Fingerprint of the stored public key of the peer, or null. */
    public abstract String getStoredKey(OtrAccount account);

    public abstract void storeKey(OtrAccount account, PublicKey key);

    /** Whether a public key of this peer (by remote id) is stored. */
    public abstract boolean hasKeyFor(String remoteId);
}
