package org.ralvoto.messages.otr;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import net.java.otr4j.OtrKeyManagerImpl;
import net.java.otr4j.OtrKeyManagerStore;

import org.ralvoto.messages.otr.session.OtrAccount;

/**
 * OTR keys kept in a properties file, through otr4j's key manager.
 */
public class OtrKeyStore extends OtrKeyStoreBase {

    private final OtrKeyManagerStore store;
    private final OtrKeyManagerImpl keyManager;

    public OtrKeyStore(String path) throws IOException {
        this.store = new OtrKeyManagerImpl.DefaultPropertiesStore(path);
        this.keyManager = new OtrKeyManagerImpl(store);
    }

    public String getLocalFingerprint(OtrAccount account) {
        return keyManager.getLocalFingerprint(account.getSessionID());
    }

    /**
     * A new local key pair, kept as otr4j's key manager keeps it. OTR signs with 1024-bit DSA keys
     * (160-bit q); the platform's default DSA size may be larger, so the size is given.
     */
    public void generateLocalKeyPair(OtrAccount account) {
        KeyPair pair;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
            generator.initialize(1024);
            pair = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            return;
        }
        String id = account.getSessionID().getAccountID();
        store.setProperty(id + ".publicKey", new X509EncodedKeySpec(pair.getPublic().getEncoded()).getEncoded());
        store.setProperty(id + ".privateKey", new PKCS8EncodedKeySpec(pair.getPrivate().getEncoded()).getEncoded());
    }

    public KeyPair getLocalKeyPair(OtrAccount account) {
        KeyPair pair = keyManager.loadLocalKeyPair(account.getSessionID());
        if (pair == null) {
            generateLocalKeyPair(account);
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
