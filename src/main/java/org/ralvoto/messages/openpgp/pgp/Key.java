package org.ralvoto.messages.openpgp.pgp;

import java.io.Serializable;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import org.spongycastle.bcpg.PublicKeyAlgorithmTags;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.openpgp.PGPException;
import org.spongycastle.openpgp.PGPKeyPair;
import org.spongycastle.openpgp.PGPPrivateKey;
import org.spongycastle.openpgp.PGPPublicKey;
import org.spongycastle.openpgp.PGPSecretKey;
import org.spongycastle.openpgp.PGPSecretKeyRing;
import org.spongycastle.openpgp.operator.jcajce.JcaKeyFingerprintCalculator;
import org.spongycastle.openpgp.operator.jcajce.JcaPGPKeyPair;
import org.spongycastle.openpgp.operator.jcajce.JcePBESecretKeyDecryptorBuilder;

/**
 * One key of a key ring being made or edited. A newly generated key holds its key pair; a key
 * read from a stored ring holds that ring and its key id, and its private part is opened with the
 * ring's passphrase when the ring is saved again.
 */
public class Key implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Usages and algorithms as the screens send them. */
    public static final int USAGE_SIGN_ONLY = 0x21070001;
    public static final int USAGE_ENCRYPT_ONLY = 0x21070002;
    public static final int USAGE_SIGN_AND_ENCRYPT = 0x21070003;
    public static final int ALGORITHM_RSA = 0x21070003;

    // a generated key
    private int pgpAlgorithm;
    private long creationTime;
    private byte[] publicEncoded;
    private byte[] privateEncoded;

    // a key of a stored ring
    private byte[] secretRingData;
    private long keyId;

    private int usages;
    private GregorianCalendar gExpiryDate;
    private int canSign;
    private int canEncrypt;
    private String subbKeyId;
    private int subkeyIndex;
    private String algorithmText;

    public Key() {
    }

    /** A key of a stored secret ring. */
    public Key(PGPSecretKeyRing ring, long keyId) {
        try {
            this.secretRingData = ring.getEncoded();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        this.keyId = keyId;
        PGPPublicKey pub = getPublicKey();
        this.canSign = PgpKeyHelper.isSigningKey(pub) ? 1 : 0;
        this.canEncrypt = PgpKeyHelper.isEncryptionKey(pub) ? 1 : 0;
        this.usages = canSign == 1 && canEncrypt == 1 ? USAGE_SIGN_AND_ENCRYPT
                : canEncrypt == 1 ? USAGE_ENCRYPT_ONLY : USAGE_SIGN_ONLY;
        Date expiry = getExpiryDate();
        if (expiry != null) {
            gExpiryDate = new GregorianCalendar();
            gExpiryDate.setTime(expiry);
        }
    }

    /** Makes a new RSA key of this size. */
    public static Key generateRsa(int bits, boolean master) throws PGPException {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", BouncyCastleProvider.PROVIDER_NAME);
            generator.initialize(bits);
            KeyPair pair = generator.generateKeyPair();
            Key key = new Key();
            key.pgpAlgorithm = PublicKeyAlgorithmTags.RSA_GENERAL;
            key.creationTime = (System.currentTimeMillis() / 1000) * 1000;
            key.publicEncoded = pair.getPublic().getEncoded();
            key.privateEncoded = pair.getPrivate().getEncoded();
            key.canSign = 1;
            key.canEncrypt = 1;
            key.usages = master ? USAGE_SIGN_ONLY : USAGE_ENCRYPT_ONLY;
            return key;
        } catch (Exception e) {
            throw new PGPException("key generation failed", e);
        }
    }

    private PGPSecretKeyRing ring() {
        try {
            return new PGPSecretKeyRing(secretRingData, new JcaKeyFingerprintCalculator());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private PGPPublicKey getPublicKey() {
        if (secretRingData != null) {
            return ring().getSecretKey(keyId).getPublicKey();
        }
        try {
            return toKeyPair(null).getPublicKey();
        } catch (PGPException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The key pair, opening a stored key with the passphrase of its ring. */
    public PGPKeyPair toKeyPair(String passphrase) throws PGPException {
        if (secretRingData != null) {
            PGPSecretKey secret = ring().getSecretKey(keyId);
            PGPPrivateKey priv = secret.extractPrivateKey(new JcePBESecretKeyDecryptorBuilder()
                    .setProvider(BouncyCastleProvider.PROVIDER_NAME)
                    .build(passphrase == null ? new char[0] : passphrase.toCharArray()));
            return new PGPKeyPair(secret.getPublicKey(), priv);
        }
        try {
            KeyFactory factory = KeyFactory.getInstance("RSA", BouncyCastleProvider.PROVIDER_NAME);
            PublicKey pub = factory.generatePublic(new X509EncodedKeySpec(publicEncoded));
            PrivateKey priv = factory.generatePrivate(new PKCS8EncodedKeySpec(privateEncoded));
            return new JcaPGPKeyPair(pgpAlgorithm, new KeyPair(pub, priv), new Date(creationTime));
        } catch (PGPException e) {
            throw e;
        } catch (Exception e) {
            throw new PGPException("bad key", e);
        }
    }

    public long getKeyId() {
        if (secretRingData == null && keyId == 0 && publicEncoded != null) {
            keyId = getPublicKey().getKeyID();
        }
        return keyId;
    }

    public Date getExpiryDate() {
        if (secretRingData != null) {
            PGPPublicKey pub = getPublicKey();
            long seconds = pub.getValidSeconds();
            return seconds > 0 ? new Date(pub.getCreationTime().getTime() + seconds * 1000) : null;
        }
        return gExpiryDate != null ? gExpiryDate.getTime() : null;
    }

    public GregorianCalendar getGExpiryDate() {
        return gExpiryDate;
    }

    public void setGExpiryDate(GregorianCalendar date) {
        this.gExpiryDate = date;
    }

    public List<String> getUserIds() {
        ArrayList<String> ids = new ArrayList<String>();
        if (secretRingData != null) {
            for (Iterator it = ring().getPublicKey().getUserIDs(); it.hasNext();) {
                ids.add((String) it.next());
            }
        }
        return ids;
    }

    public String getAlgorithmInfo() {
        PGPPublicKey pub = getPublicKey();
        return PgpKeyHelper.getAlgorithmInfo(pub.getAlgorithm(), pub.getBitStrength());
    }

    public boolean isEncryptionKey() {
        return secretRingData != null ? PgpKeyHelper.isEncryptionKey(getPublicKey()) : usages != USAGE_SIGN_ONLY;
    }

    public boolean isSigningKey() {
        return secretRingData != null ? PgpKeyHelper.isSigningKey(getPublicKey()) : usages != USAGE_ENCRYPT_ONLY;
    }

    public int getUsages() {
        return usages;
    }

    public void setUsages(int usages) {
        this.usages = usages;
    }

    public int getCanSign() {
        return canSign;
    }

    public void setCanSign(int canSign) {
        this.canSign = canSign;
    }

    public int getCanEncrypt() {
        return canEncrypt;
    }

    public void setCanEncrypt(int canEncrypt) {
        this.canEncrypt = canEncrypt;
    }

    public String getSubbKeyId() {
        return subbKeyId;
    }

    public void setSubbKeyId(String subbKeyId) {
        this.subbKeyId = subbKeyId;
    }

    public void setSubkey_index(int index) {
        this.subkeyIndex = index;
    }

    public String getALGORITHM() {
        return algorithmText;
    }

    public void setALGORITHM(String algorithm) {
        this.algorithmText = algorithm;
    }
}
