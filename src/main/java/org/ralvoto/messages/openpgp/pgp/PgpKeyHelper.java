package org.ralvoto.messages.openpgp.pgp;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.spongycastle.bcpg.PublicKeyAlgorithmTags;
import org.spongycastle.bcpg.sig.KeyFlags;
import org.spongycastle.openpgp.PGPPublicKey;
import org.spongycastle.openpgp.PGPSecretKey;
import org.spongycastle.openpgp.PGPSecretKeyRing;
import org.spongycastle.openpgp.PGPSignature;
import org.spongycastle.openpgp.PGPSignatureSubpacketVector;

/**
 * Reading keys: which key of a ring does what, user ids, and key ids as text.
 */
public class PgpKeyHelper {

    private static final Pattern USER_ID = Pattern.compile("^(.*?)(?: \\((.*)\\))?(?: <(.*)>)?$");

    private PgpKeyHelper() {
    }

    /** "Name (Comment) <email>" as {name, email, comment}; missing parts are null. */
    public static String[] splitUserId(String userId) {
        String[] result = new String[] { null, null, null };
        if (userId == null || userId.length() == 0) {
            return result;
        }
        Matcher m = USER_ID.matcher(userId.trim());
        if (m.matches()) {
            result[0] = m.group(1).length() > 0 ? m.group(1) : null;
            result[1] = m.group(3);
            result[2] = m.group(2);
        } else {
            result[0] = userId;
        }
        return result;
    }

    public static PGPSecretKey getMasterKey(PGPSecretKeyRing ring) {
        if (ring == null) {
            return null;
        }
        for (Iterator it = ring.getSecretKeys(); it.hasNext();) {
            PGPSecretKey key = (PGPSecretKey) it.next();
            if (key.isMasterKey()) {
                return key;
            }
        }
        return null;
    }

    /** The key at this position of the ring (0 is the master key), or null. */
    public static PGPSecretKey getKeyNum(PGPSecretKeyRing ring, int index) {
        if (ring == null) {
            return null;
        }
        int i = 0;
        for (Iterator it = ring.getSecretKeys(); it.hasNext(); i++) {
            PGPSecretKey key = (PGPSecretKey) it.next();
            if (i == index) {
                return key;
            }
        }
        return null;
    }

    private static int keyFlags(PGPPublicKey key) {
        int flags = 0;
        for (Iterator it = key.getSignatures(); it.hasNext();) {
            PGPSignature sig = (PGPSignature) it.next();
            PGPSignatureSubpacketVector hashed = sig.getHashedSubPackets();
            if (hashed != null) {
                flags |= hashed.getKeyFlags();
            }
        }
        return flags;
    }

    public static boolean isEncryptionKey(PGPPublicKey key) {
        if (!key.isEncryptionKey()) {
            return false;
        }
        int flags = keyFlags(key);
        return flags == 0 || (flags & (KeyFlags.ENCRYPT_COMMS | KeyFlags.ENCRYPT_STORAGE)) != 0;
    }

    public static boolean isSigningKey(PGPPublicKey key) {
        int algorithm = key.getAlgorithm();
        if (algorithm == PublicKeyAlgorithmTags.RSA_ENCRYPT || algorithm == PublicKeyAlgorithmTags.ELGAMAL_ENCRYPT
                || algorithm == PublicKeyAlgorithmTags.ELGAMAL_GENERAL || algorithm == PublicKeyAlgorithmTags.ECDH) {
            return false;
        }
        int flags = keyFlags(key);
        return flags == 0 ? key.isMasterKey() : (flags & KeyFlags.SIGN_DATA) != 0;
    }

    public static String getAlgorithmInfo(int algorithm, int keySize) {
        String name;
        switch (algorithm) {
            case PublicKeyAlgorithmTags.RSA_GENERAL:
            case PublicKeyAlgorithmTags.RSA_ENCRYPT:
            case PublicKeyAlgorithmTags.RSA_SIGN:
                name = "RSA";
                break;
            case PublicKeyAlgorithmTags.DSA:
                name = "DSA";
                break;
            case PublicKeyAlgorithmTags.ELGAMAL_ENCRYPT:
            case PublicKeyAlgorithmTags.ELGAMAL_GENERAL:
                name = "ElGamal";
                break;
            case PublicKeyAlgorithmTags.ECDH:
                name = "ECDH";
                break;
            case PublicKeyAlgorithmTags.ECDSA:
                name = "ECDSA";
                break;
            default:
                name = "?";
                break;
        }
        return keySize > 0 ? name + ", " + keySize + " bit" : name;
    }

    public static String convertKeyIdToHexWithoutPrefix(long keyId) {
        return Utils.toHex(keyId, 16);
    }

    public static String convertKeyIdToHexShortWithoutPrefix(long keyId) {
        return Utils.toHex(keyId, 8);
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            sb.append(Utils.toHex(bytes[i] & 0xff, 2));
        }
        return sb.toString();
    }
}
