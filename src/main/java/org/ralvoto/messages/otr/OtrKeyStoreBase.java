package org.ralvoto.messages.otr;

import java.security.KeyPair;

import org.ralvoto.messages.otr.session.OtrAccount;

/**
 * Keys of OTR: the local key pair per account.
 */
public abstract class OtrKeyStoreBase {

    public abstract KeyPair getLocalKeyPair(OtrAccount account);

    public abstract byte[] getLocalFingerprintRaw(OtrAccount account);
}
