package org.ralvoto.messages.otr;

import java.io.IOException;
import java.security.KeyPair;
import java.security.PublicKey;

import net.java.otr4j.OtrKeyManagerImpl;

import org.ralvoto.messages.otr.session.OtrAccount;

/**
 * OTR keys kept in a properties file, through otr4j's key manager.
 */
public class OtrKeyStore extends OtrKeyStoreBase {

    private final OtrKeyManagerImpl keyManager;

    public OtrKeyStore(String path) throws IOException {
        this.keyManager = new OtrKeyManagerImpl(path);
    }

    public String getLocalFingerprint(OtrAccount account) {
        return keyManager.getLocalFingerprint(account.getSessionID());
    }

    public void generateLocalKeyPair(OtrAccount account) {
        keyManager.generateLocalKeyPair(account.getSessionID());
    }

    public KeyPair getLocalKeyPair(OtrAccount account) {
        KeyPair pair = keyManager.loadLocalKeyPair(account.getSessionID());
        if (pair == null) {
            keyManager.generateLocalKeyPair(account.getSessionID());
            pair = keyManager.loadLocalKeyPair(account.getSessionID());
        }
        return pair;
    }

    public byte[] getLocalFingerprintRaw(OtrAccount account) {
        return keyManager.getLocalFingerprintRaw(account.getSessionID());
    }

    public String getStoredKey(OtrAccount account) {
        return keyManager.getRemoteFingerprint(account.getSessionID());
    }

    public void storeKey(OtrAccount account, PublicKey key) {
        keyManager.savePublicKey(account.getSessionID(), key);
    }

    public boolean hasKeyFor(String remoteId) {
        OtrAccount account = OtrAccount.fromRemoteId(remoteId);
        return account != null && keyManager.loadRemotePublicKey(account.getSessionID()) != null;
    }
}
