package org.ralvoto.messages.openpgp.pgp;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.ralvoto.messages.openpgp.provider.ProviderHelper;
import org.spongycastle.openpgp.PGPEncryptedDataList;
import org.spongycastle.openpgp.PGPPublicKeyEncryptedData;
import org.spongycastle.openpgp.PGPUtil;
import org.spongycastle.openpgp.jcajce.JcaPGPObjectFactory;

import android.content.Context;

/**
 * Recognising OpenPGP data: armored public keys in text, the key an encrypted message is for,
 * and the armor header that marks a key ring saved with an enhanced password.
 */
public class PgpHelper {

    public static final Pattern PGP_PUBLIC_KEY = Pattern.compile(
            "-----BEGIN PGP PUBLIC KEY BLOCK-----.*?-----END PGP PUBLIC KEY BLOCK-----", Pattern.DOTALL);

    /** Armor header written with the rings of an enhanced password. */
    public static final String ENHANCED_PASSWORD_COMMENT = "enhanced password";

    private PgpHelper() {
    }

    /**
     * The id of the key the data is encrypted for: the first one whose secret key is held, or
     * else the first one named; 0 when the data is not public-key encrypted.
     */
    public static long getDecryptionKeyId(Context context, InputStream in) {
        try {
            JcaPGPObjectFactory factory = new JcaPGPObjectFactory(PGPUtil.getDecoderStream(in));
            Object o = factory.nextObject();
            if (!(o instanceof PGPEncryptedDataList)) {
                o = factory.nextObject();
            }
            if (!(o instanceof PGPEncryptedDataList)) {
                return 0;
            }
            long first = 0;
            for (Iterator it = ((PGPEncryptedDataList) o).getEncryptedDataObjects(); it.hasNext();) {
                Object data = it.next();
                if (data instanceof PGPPublicKeyEncryptedData) {
                    long keyId = ((PGPPublicKeyEncryptedData) data).getKeyID();
                    if (first == 0) {
                        first = keyId;
                    }
                    if (ProviderHelper.getPGPSecretKeyRingByKeyId(context, keyId) != null) {
                        return keyId;
                    }
                }
            }
            return first;
        } catch (IOException e) {
            return 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Whether an armor header line ("Comment: ...") marks an enhanced password. */
    public static boolean isUseEnhacedPassword(Context context, String header) {
        if (header == null) {
            return false;
        }
        int colon = header.indexOf(':');
        return colon > 0 && "Comment".equalsIgnoreCase(header.substring(0, colon).trim())
                && ENHANCED_PASSWORD_COMMENT.equalsIgnoreCase(header.substring(colon + 1).trim());
    }
}
