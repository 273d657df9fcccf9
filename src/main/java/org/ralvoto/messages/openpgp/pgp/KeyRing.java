package org.ralvoto.messages.openpgp.pgp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.spongycastle.openpgp.PGPPublicKey;
import org.spongycastle.openpgp.PGPPublicKeyRing;
import org.spongycastle.openpgp.PGPSecretKey;
import org.spongycastle.openpgp.PGPSecretKeyRing;

/**
 * A stored key ring: the public ring, and the secret ring when it is held.
 */
public class KeyRing {

    private final PGPPublicKeyRing publicKeyRing;
    private final PGPSecretKeyRing secretKeyRing;

    public KeyRing(PGPPublicKeyRing publicKeyRing, PGPSecretKeyRing secretKeyRing) {
        this.secretKeyRing = secretKeyRing;
        if (publicKeyRing == null && secretKeyRing != null) {
            try {
                java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                secretKeyRing.getPublicKey().encode(out);
                // The public part of a secret subkey carries a primary key packet: it is written
                // as a subkey packet with its binding signatures, else the ring ends at the master.
                org.spongycastle.bcpg.BCPGOutputStream packets = new org.spongycastle.bcpg.BCPGOutputStream(out);
                for (Iterator it = secretKeyRing.getPublicKeys(); it.hasNext();) {
                    PGPPublicKey key = (PGPPublicKey) it.next();
                    if (!key.isMasterKey()) {
                        packets.writePacket(new org.spongycastle.bcpg.PublicSubkeyPacket(key.getAlgorithm(),
                                key.getCreationTime(), key.getPublicKeyPacket().getKey()));
                        for (Iterator sigs = key.getSignatures(); sigs.hasNext();) {
                            ((org.spongycastle.openpgp.PGPSignature) sigs.next()).encode(out);
                        }
                    }
                }
                publicKeyRing = new PGPPublicKeyRing(out.toByteArray(),
                        new org.spongycastle.openpgp.operator.jcajce.JcaKeyFingerprintCalculator());
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        this.publicKeyRing = publicKeyRing;
    }

    public PGPPublicKeyRing getPublicKeyRing() {
        return publicKeyRing;
    }

    public PGPSecretKeyRing getSecretKeyRing() {
        return secretKeyRing;
    }

    /** The master key, or null without the secret ring. */
    public Key getMasterKey() {
        if (secretKeyRing == null) {
            return null;
        }
        PGPSecretKey master = PgpKeyHelper.getMasterKey(secretKeyRing);
        return master == null ? null : new Key(secretKeyRing, master.getKeyID());
    }

    public List<Key> getSecretKeys() {
        ArrayList<Key> keys = new ArrayList<Key>();
        if (secretKeyRing != null) {
            for (Iterator it = secretKeyRing.getSecretKeys(); it.hasNext();) {
                keys.add(new Key(secretKeyRing, ((PGPSecretKey) it.next()).getKeyID()));
            }
        }
        return keys;
    }
}
