package org.ralvoto.messages.openpgp.service;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import org.ralvoto.messages.openpgp.adapter.ImportKeysListEntry;
import org.ralvoto.messages.openpgp.pgp.Key;
import org.ralvoto.messages.openpgp.pgp.KeyRing;
import org.ralvoto.messages.openpgp.pgp.PgpDecryptVerifyResult;
import org.ralvoto.messages.openpgp.pgp.PgpHelper;
import org.ralvoto.messages.openpgp.pgp.PgpKeyHelper;
import org.ralvoto.messages.openpgp.provider.KeychainContract;
import org.ralvoto.messages.openpgp.provider.ProviderHelper;
import org.ralvoto.messages.util.MessageUtils2;
import org.spongycastle.bcpg.ArmoredOutputStream;
import org.spongycastle.bcpg.CompressionAlgorithmTags;
import org.spongycastle.bcpg.HashAlgorithmTags;
import org.spongycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.spongycastle.bcpg.sig.KeyFlags;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.openpgp.PGPCompressedData;
import org.spongycastle.openpgp.PGPCompressedDataGenerator;
import org.spongycastle.openpgp.PGPEncryptedData;
import org.spongycastle.openpgp.PGPEncryptedDataGenerator;
import org.spongycastle.openpgp.PGPEncryptedDataList;
import org.spongycastle.openpgp.PGPException;
import org.spongycastle.openpgp.PGPKeyPair;
import org.spongycastle.openpgp.PGPKeyRing;
import org.spongycastle.openpgp.PGPKeyRingGenerator;
import org.spongycastle.openpgp.PGPLiteralData;
import org.spongycastle.openpgp.PGPLiteralDataGenerator;
import org.spongycastle.openpgp.PGPOnePassSignatureList;
import org.spongycastle.openpgp.PGPPrivateKey;
import org.spongycastle.openpgp.PGPPublicKey;
import org.spongycastle.openpgp.PGPPublicKeyEncryptedData;
import org.spongycastle.openpgp.PGPPublicKeyRing;
import org.spongycastle.openpgp.PGPSecretKey;
import org.spongycastle.openpgp.PGPSecretKeyRing;
import org.spongycastle.openpgp.PGPSignature;
import org.spongycastle.openpgp.PGPSignatureList;
import org.spongycastle.openpgp.PGPSignatureSubpacketGenerator;
import org.spongycastle.openpgp.PGPUtil;
import org.spongycastle.openpgp.jcajce.JcaPGPObjectFactory;
import org.spongycastle.openpgp.operator.PBESecretKeyEncryptor;
import org.spongycastle.openpgp.operator.PGPDigestCalculator;
import org.spongycastle.openpgp.operator.jcajce.JcaPGPContentSignerBuilder;
import org.spongycastle.openpgp.operator.jcajce.JcaPGPDigestCalculatorProviderBuilder;
import org.spongycastle.openpgp.operator.jcajce.JcePBESecretKeyDecryptorBuilder;
import org.spongycastle.openpgp.operator.jcajce.JcePBESecretKeyEncryptorBuilder;
import org.spongycastle.openpgp.operator.jcajce.JcePGPDataEncryptorBuilder;
import org.spongycastle.openpgp.operator.jcajce.JcePublicKeyDataDecryptorFactoryBuilder;
import org.spongycastle.openpgp.operator.jcajce.JcePublicKeyKeyEncryptionMethodGenerator;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

/**
 * Runs the OpenPGP jobs the screens ask for, one at a time: making keys, saving, importing and
 * exporting key rings, encrypting and decrypting, and the key server. Each request carries its
 * values in the extra "data" and a Messenger in "messenger"; the reply has arg1 1 (done, with the
 * results in its data), 2 (failed, with "error") or 3 (progress: "progress", "max"); QUERY_ALL
 * ends with arg1 4.
 */
public class PgpIntentService extends IntentService {

    private static final String PREFIX = "org.ralvoto.messages.openpgp.intent.";
    public static final String ACTION_GENERATE_KEY = PREFIX + "GENERATE_KEY";
    public static final String ACTION_GENERATE_DEFAULT_RSA_KEYS = PREFIX + "GENERATE_DEFAULT_RSA_KEYS";
    public static final String ACTION_SAVE_KEYRING = PREFIX + "SAVE_KEYRING";
    public static final String ACTION_IMPORT_KEYRING = PREFIX + "IMPORT_KEYRING";
    public static final String ACTION_EXPORT_KEYRING = PREFIX + "EXPORT_KEYRING";
    public static final String ACTION_ENCRYPT_SIGN = PREFIX + "ENCRYPT_SIGN";
    public static final String ACTION_DECRYPT_VERIFY = PREFIX + "DECRYPT_VERIFY";
    public static final String ACTION_QUERY_KEY = PREFIX + "QUERY_KEY";
    public static final String ACTION_QUERY_KEYRING = PREFIX + "QUERY_KEYRING";
    public static final String ACTION_UPLOAD_KEYRING = PREFIX + "UPLOAD_KEYRING";
    public static final String ACTION_QUERY_ALL = PREFIX + "QUERY_ALL";

    public static final int MESSAGE_OKAY = 1;
    public static final int MESSAGE_EXCEPTION = 2;
    public static final int MESSAGE_UPDATE_PROGRESS = 3;
    public static final int MESSAGE_QUERY_ALL_DONE = 4;

    /** export_key_type: public rings, secret rings or both. */
    static final int EXPORT_PUBLIC = 0x21070001;
    static final int EXPORT_SECRET = 0x21070002;

    static final int TARGET_BYTES = 1;
    static final int TARGET_FILE = 2;

    private static final String TAG = "RalvotoPgp";

    private Messenger messenger;

    public PgpIntentService() {
        super("PgpIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        messenger = (Messenger) intent.getParcelableExtra("messenger");
        Bundle data = intent.getBundleExtra("data");
        if (data == null) {
            data = new Bundle();
        }
        String action = intent.getAction();
        try {
            Bundle result;
            if (ACTION_GENERATE_DEFAULT_RSA_KEYS.equals(action)) {
                result = new Bundle();
                result.putSerializable("new_key", Key.generateRsa(2048, true));
                result.putSerializable("new_key2", Key.generateRsa(2048, false));
            } else if (ACTION_GENERATE_KEY.equals(action)) {
                result = new Bundle();
                int size = data.getInt("key_size", 2048);
                if (data.getInt("algorithm", Key.ALGORITHM_RSA) != Key.ALGORITHM_RSA) {
                    throw new PGPException("only RSA keys can be made");
                }
                result.putSerializable("new_key", Key.generateRsa(size, data.getBoolean("master_key", false)));
            } else if (ACTION_SAVE_KEYRING.equals(action)) {
                result = saveKeyRing(data);
            } else if (ACTION_IMPORT_KEYRING.equals(action)) {
                result = importKeyList(data, intent.getLongExtra("CONTACT_ID", data.getLong("CONTACT_ID", 0L)));
            } else if (ACTION_EXPORT_KEYRING.equals(action)) {
                result = exportKeyRings(data);
            } else if (ACTION_ENCRYPT_SIGN.equals(action)) {
                result = encrypt(data);
            } else if (ACTION_DECRYPT_VERIFY.equals(action)) {
                result = decrypt(data);
            } else if (ACTION_QUERY_KEY.equals(action)) {
                result = searchKeyServer(data);
            } else if (ACTION_QUERY_KEYRING.equals(action)) {
                result = fetchFromKeyServer(data);
            } else if (ACTION_UPLOAD_KEYRING.equals(action)) {
                result = uploadToKeyServer(data, intent.getData());
            } else if (ACTION_QUERY_ALL.equals(action)) {
                queryAllContacts(data);
                send(MESSAGE_QUERY_ALL_DONE, null);
                return;
            } else {
                throw new IllegalArgumentException("unknown action " + action);
            }
            send(MESSAGE_OKAY, result);
        } catch (Exception e) {
            Log.e(TAG, "pgp job " + action + " failed", e);
            Bundle error = new Bundle();
            error.putString("error", e.getMessage() != null ? e.getMessage() : e.toString());
            send(MESSAGE_EXCEPTION, error);
        }
    }

    private void send(int arg1, Bundle data) {
        if (messenger == null) {
            return;
        }
        Message msg = Message.obtain();
        msg.arg1 = arg1;
        if (data != null) {
            msg.setData(data);
        }
        try {
            messenger.send(msg);
        } catch (RemoteException e) {
            Log.w(TAG, "reply not delivered", e);
        }
    }

    private void progress(int done, int max) {
        Bundle data = new Bundle();
        data.putInt("progress", done);
        data.putInt("max", max);
        send(MESSAGE_UPDATE_PROGRESS, data);
    }

    // ---------------------------------------------------------------- key rings

    private static PBESecretKeyEncryptor encryptor(String passphrase) throws PGPException {
        if (passphrase == null || passphrase.length() == 0) {
            return null;
        }
        PGPDigestCalculator sha1 = new JcaPGPDigestCalculatorProviderBuilder().build().get(HashAlgorithmTags.SHA1);
        return new JcePBESecretKeyEncryptorBuilder(SymmetricKeyAlgorithmTags.AES_256, sha1)
                .setProvider(BouncyCastleProvider.PROVIDER_NAME).build(passphrase.toCharArray());
    }

    private static PGPSignatureSubpacketGenerator subpackets(int usage, GregorianCalendar expiry, Date created,
            boolean master) {
        PGPSignatureSubpacketGenerator gen = new PGPSignatureSubpacketGenerator();
        int flags = master ? KeyFlags.CERTIFY_OTHER : 0;
        if (usage == Key.USAGE_SIGN_ONLY || usage == Key.USAGE_SIGN_AND_ENCRYPT) {
            flags |= KeyFlags.SIGN_DATA;
        }
        if (usage == Key.USAGE_ENCRYPT_ONLY || usage == Key.USAGE_SIGN_AND_ENCRYPT) {
            flags |= KeyFlags.ENCRYPT_COMMS | KeyFlags.ENCRYPT_STORAGE;
        }
        gen.setKeyFlags(false, flags);
        if (expiry != null) {
            long seconds = (expiry.getTimeInMillis() - created.getTime()) / 1000;
            if (seconds > 0) {
                gen.setKeyExpirationTime(false, seconds);
            }
        }
        if (master) {
            gen.setPreferredSymmetricAlgorithms(false, new int[] { SymmetricKeyAlgorithmTags.AES_256,
                    SymmetricKeyAlgorithmTags.AES_128, SymmetricKeyAlgorithmTags.CAST5 });
            gen.setPreferredHashAlgorithms(false, new int[] { HashAlgorithmTags.SHA256, HashAlgorithmTags.SHA1 });
            gen.setPreferredCompressionAlgorithms(false, new int[] { CompressionAlgorithmTags.ZIP });
        }
        return gen;
    }

    /**
     * Builds a secret ring from the keys (the first is the master key), the user ids (the first
     * is the primary one), usages and expiry dates, protected by the new passphrase, and stores
     * it with its public ring.
     */
    private Bundle saveKeyRing(Bundle data) throws Exception {
        String currentPassphrase = data.getString("current_passphrase");
        String newPassphrase = data.getString("new_passphrase");
        ArrayList userIds = data.getStringArrayList("user_ids");
        ArrayList keys = (ArrayList) data.getSerializable("keys");
        ArrayList usages = data.getIntegerArrayList("keys_usages");
        ArrayList expiries = (ArrayList) data.getSerializable("keys_expiry_dates");
        // A new key's passphrase comes from the enhanced password screens; only the key detail,
        // which also keeps plain passphrases, says which kind it sends.
        boolean enhanced = data.getBoolean("use_enhanced_password", true);
        if (keys == null || keys.isEmpty() || userIds == null || userIds.isEmpty()) {
            throw new PGPException("a key ring needs a master key and a user id");
        }
        if (newPassphrase == null) {
            newPassphrase = currentPassphrase;
        }
        Key masterKey = (Key) keys.get(0);
        PGPKeyPair master = masterKey.toKeyPair(currentPassphrase);
        PGPDigestCalculator sha1 = new JcaPGPDigestCalculatorProviderBuilder().build().get(HashAlgorithmTags.SHA1);
        JcaPGPContentSignerBuilder signer = new JcaPGPContentSignerBuilder(master.getPublicKey().getAlgorithm(),
                HashAlgorithmTags.SHA256).setProvider(BouncyCastleProvider.PROVIDER_NAME);
        int masterUsage = usages != null && !usages.isEmpty() ? ((Integer) usages.get(0)).intValue() : Key.USAGE_SIGN_ONLY;
        GregorianCalendar masterExpiry = expiries != null && !expiries.isEmpty() ? (GregorianCalendar) expiries.get(0) : null;
        Date created = master.getPublicKey().getCreationTime();
        PGPKeyRingGenerator generator = new PGPKeyRingGenerator(PGPSignature.POSITIVE_CERTIFICATION, master,
                (String) userIds.get(0), sha1, subpackets(masterUsage, masterExpiry, created, true).generate(), null,
                signer, encryptor(newPassphrase));
        for (int i = 1; i < keys.size(); i++) {
            PGPKeyPair sub = ((Key) keys.get(i)).toKeyPair(currentPassphrase);
            int usage = usages != null && usages.size() > i ? ((Integer) usages.get(i)).intValue() : Key.USAGE_ENCRYPT_ONLY;
            GregorianCalendar expiry = expiries != null && expiries.size() > i ? (GregorianCalendar) expiries.get(i) : null;
            generator.addSubKey(sub, subpackets(usage, expiry, sub.getPublicKey().getCreationTime(), false).generate(),
                    null);
        }
        PGPSecretKeyRing secretRing = generator.generateSecretKeyRing();
        if (userIds.size() > 1) {
            secretRing = addUserIds(secretRing, master, userIds.subList(1, userIds.size()), signer);
        }
        ProviderHelper.saveKeyRing(this, secretRing, enhanced);
        Bundle result = new Bundle();
        result.putLong("master_key_id", secretRing.getPublicKey().getKeyID());
        return result;
    }

    /** Certifies more user ids on the master key of the ring. */
    private static PGPSecretKeyRing addUserIds(PGPSecretKeyRing ring, PGPKeyPair master, List ids,
            JcaPGPContentSignerBuilder signerBuilder) throws PGPException {
        PGPPublicKey pub = ring.getPublicKey();
        for (int i = 0; i < ids.size(); i++) {
            org.spongycastle.openpgp.PGPSignatureGenerator sigGen = new org.spongycastle.openpgp.PGPSignatureGenerator(
                    signerBuilder);
            sigGen.init(PGPSignature.POSITIVE_CERTIFICATION, master.getPrivateKey());
            String id = (String) ids.get(i);
            pub = PGPPublicKey.addCertification(pub, id, sigGen.generateCertification(id, pub));
        }
        PGPSecretKey secretMaster = PGPSecretKey.replacePublicKey(ring.getSecretKey(), pub);
        return PGPSecretKeyRing.insertSecretKey(ring, secretMaster);
    }

    /** Stores the rings (secret rings with their public part); returns how many were stored. */
    public static int importKeyRings(Context context, List rings, boolean enhanced) throws IOException {
        int count = 0;
        for (int i = 0; i < rings.size(); i++) {
            PGPKeyRing ring = (PGPKeyRing) rings.get(i);
            if (ring instanceof PGPSecretKeyRing) {
                ProviderHelper.saveKeyRing(context, (PGPSecretKeyRing) ring, enhanced);
            } else {
                ProviderHelper.saveKeyRing(context, (PGPPublicKeyRing) ring, enhanced);
            }
            count++;
        }
        return count;
    }

    private Bundle importKeyList(Bundle data, long contactId) throws IOException {
        ArrayList entries = data.getParcelableArrayList("import_key_list");
        boolean enhanced = data.getBoolean("extra_use_enhanced_password", false);
        ArrayList rings = new ArrayList();
        if (entries != null) {
            for (int i = 0; i < entries.size(); i++) {
                ImportKeysListEntry entry = (ImportKeysListEntry) entries.get(i);
                if (entry.isSelected()) {
                    rings.add(entry.getKeyRing());
                }
            }
        }
        int done = 0;
        for (int i = 0; i < rings.size(); i++) {
            importKeyRings(this, rings.subList(i, i + 1), enhanced);
            if (contactId > 0) {
                ProviderHelper.bindKeyringToContactId(this, ((PGPKeyRing) rings.get(i)).getPublicKey().getKeyID(),
                        contactId);
            }
            progress(++done, rings.size());
        }
        Bundle result = new Bundle();
        result.putInt("imported", done);
        return result;
    }

    /** Writes the chosen rings, armored, to the export file. */
    private Bundle exportKeyRings(Bundle data) throws IOException {
        String fileName = data.getString("export_filename");
        int type = data.getInt("export_key_type", EXPORT_PUBLIC);
        long[] ids = data.getLongArray("export_key_ring_id");
        boolean all = data.getBoolean("export_all", false);
        ArrayList masterKeyIds = new ArrayList();
        if (all || ids == null) {
            android.database.Cursor c = getContentResolver().query(KeychainContract.KeyRings.buildPublicKeyRingsUri(),
                    new String[] { "master_key_id" }, null, null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    masterKeyIds.add(Long.valueOf(c.getLong(0)));
                }
                c.close();
            }
        } else {
            for (int i = 0; i < ids.length; i++) {
                masterKeyIds.add(Long.valueOf(ids[i]));
            }
        }
        ArmoredOutputStream out = new ArmoredOutputStream(new FileOutputStream(fileName));
        int exported = 0;
        try {
            for (int i = 0; i < masterKeyIds.size(); i++) {
                long masterKeyId = ((Long) masterKeyIds.get(i)).longValue();
                KeyRing ring = ProviderHelper.getKeyRing(this,
                        KeychainContract.KeyRings.buildPublicKeyRingsByMasterKeyIdUri(String.valueOf(masterKeyId)));
                if (ring == null) {
                    continue;
                }
                if (ProviderHelper.isUseEnhancedPassword(this, masterKeyId)) {
                    out.setHeader("Comment", PgpHelper.ENHANCED_PASSWORD_COMMENT);
                }
                if (type == EXPORT_SECRET) {
                    if (ring.getSecretKeyRing() == null) {
                        continue;
                    }
                    ring.getSecretKeyRing().encode(out);
                } else {
                    ring.getPublicKeyRing().encode(out);
                }
                exported++;
            }
        } finally {
            out.close();
        }
        if (exported == 0) {
            new File(fileName).delete();
            throw new IOException("no key ring to export");
        }
        Bundle result = new Bundle();
        result.putInt("exported", exported);
        result.putString("export_filename", fileName);
        return result;
    }

    // ---------------------------------------------------------------- encrypt / decrypt

    private static PGPPublicKey encryptionKey(PGPPublicKeyRing ring) {
        for (Iterator it = ring.getPublicKeys(); it.hasNext();) {
            PGPPublicKey key = (PGPPublicKey) it.next();
            if (!key.isMasterKey() && PgpKeyHelper.isEncryptionKey(key) && !key.hasRevocation()) {
                return key;
            }
        }
        PGPPublicKey master = ring.getPublicKey();
        return PgpKeyHelper.isEncryptionKey(master) ? master : null;
    }

    private Bundle encrypt(Bundle data) throws Exception {
        long[] keyIds = data.getLongArray("encryption_keys_ids");
        if (keyIds == null || keyIds.length == 0) {
            throw new PGPException("no encryption key");
        }
        PGPEncryptedDataGenerator generator = new PGPEncryptedDataGenerator(new JcePGPDataEncryptorBuilder(
                SymmetricKeyAlgorithmTags.AES_256).setWithIntegrityPacket(true).setSecureRandom(new SecureRandom())
                .setProvider(BouncyCastleProvider.PROVIDER_NAME));
        for (int i = 0; i < keyIds.length; i++) {
            KeyRing ring = ProviderHelper.getKeyRing(this,
                    KeychainContract.KeyRings.buildPublicKeyRingsByMasterKeyIdUri(String.valueOf(keyIds[i])));
            PGPPublicKey key = ring == null ? null : encryptionKey(ring.getPublicKeyRing());
            if (key == null) {
                throw new PGPException("no encryption key for " + PgpKeyHelper.convertKeyIdToHexWithoutPrefix(keyIds[i]));
            }
            generator.addMethod(new JcePublicKeyKeyEncryptionMethodGenerator(key)
                    .setProvider(BouncyCastleProvider.PROVIDER_NAME));
        }
        boolean toFile = data.getInt("target", TARGET_BYTES) == TARGET_FILE;
        InputStream in;
        long length;
        String name;
        if (toFile) {
            File file = new File(data.getString("input_file"));
            in = new FileInputStream(file);
            length = file.length();
            name = file.getName();
        } else {
            byte[] plain = data.getByteArray("message_bytes");
            if (plain == null) {
                String message = data.getString("message");
                plain = message == null ? new byte[0] : message.getBytes("UTF-8");
            }
            in = new ByteArrayInputStream(plain);
            length = plain.length;
            name = PGPLiteralData.CONSOLE;
        }
        ByteArrayOutputStream memory = null;
        OutputStream target;
        if (toFile) {
            target = new FileOutputStream(data.getString("output_file"));
        } else {
            memory = new ByteArrayOutputStream();
            target = new ArmoredOutputStream(memory);
        }
        try {
            OutputStream encrypted = generator.open(target, new byte[1 << 16]);
            PGPCompressedDataGenerator compressor = new PGPCompressedDataGenerator(CompressionAlgorithmTags.ZIP);
            OutputStream compressed = compressor.open(encrypted);
            PGPLiteralDataGenerator literal = new PGPLiteralDataGenerator();
            OutputStream plainOut = literal.open(compressed, PGPLiteralData.BINARY, name, new Date(), new byte[1 << 16]);
            copy(in, plainOut, length);
            literal.close();
            compressor.close();
            encrypted.close();
        } finally {
            in.close();
            target.close();
        }
        Bundle result = new Bundle();
        if (memory != null) {
            result.putString("encrypted_message", new String(memory.toByteArray(), "UTF-8"));
        } else {
            result.putString("output_file", data.getString("output_file"));
        }
        return result;
    }

    private void copy(InputStream in, OutputStream out, long length) throws IOException {
        byte[] buffer = new byte[8192];
        long done = 0;
        int n;
        int lastPercent = -1;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
            done += n;
            if (length > 0) {
                int percent = (int) (done * 100 / length);
                if (percent != lastPercent) {
                    lastPercent = percent;
                    progress(percent, 100);
                }
            }
        }
    }

    /**
     * Decrypts with the secret key the data is for; without its passphrase cached the result asks
     * for it (isKeyPassphraseNeeded) instead.
     */
    private Bundle decrypt(Bundle data) throws Exception {
        boolean toFile = data.getInt("target", TARGET_BYTES) == TARGET_FILE;
        Bundle result = new Bundle();
        PgpDecryptVerifyResult verify = new PgpDecryptVerifyResult();
        InputStream in = toFile ? new BufferedInputStream(new FileInputStream(data.getString("input_file")))
                : new ByteArrayInputStream(data.getByteArray("ciphertext_bytes"));
        try {
            JcaPGPObjectFactory factory = new JcaPGPObjectFactory(PGPUtil.getDecoderStream(in));
            Object o = factory.nextObject();
            if (!(o instanceof PGPEncryptedDataList)) {
                o = factory.nextObject();
            }
            if (!(o instanceof PGPEncryptedDataList)) {
                throw new PGPException("the data is not encrypted");
            }
            PGPPublicKeyEncryptedData encrypted = null;
            PGPSecretKey secretKey = null;
            for (Iterator it = ((PGPEncryptedDataList) o).getEncryptedDataObjects(); it.hasNext();) {
                Object next = it.next();
                if (next instanceof PGPPublicKeyEncryptedData) {
                    PGPPublicKeyEncryptedData candidate = (PGPPublicKeyEncryptedData) next;
                    PGPSecretKeyRing ring = ProviderHelper.getPGPSecretKeyRingByKeyId(this, candidate.getKeyID());
                    if (ring != null) {
                        encrypted = candidate;
                        secretKey = ring.getSecretKey(candidate.getKeyID());
                        break;
                    }
                }
            }
            if (encrypted == null) {
                throw new PGPException("no secret key for this message");
            }
            long masterKeyId = ProviderHelper.getMasterKeyIdOfKey(this, secretKey.getKeyID(), true);
            String passphrase = PassphraseCacheService.getCachedPassphrase(this, masterKeyId);
            if (passphrase == null) {
                passphrase = PassphraseCacheService.getCachedPassphrase(this, secretKey.getKeyID());
            }
            PGPPrivateKey privateKey;
            try {
                privateKey = secretKey.extractPrivateKey(new JcePBESecretKeyDecryptorBuilder()
                        .setProvider(BouncyCastleProvider.PROVIDER_NAME)
                        .build(passphrase == null ? new char[0] : passphrase.toCharArray()));
            } catch (PGPException e) {
                privateKey = null;
            }
            if (privateKey == null) {
                verify.setKeyPassphraseNeeded(true);
                result.putParcelable("signature", verify);
                return result;
            }
            InputStream clear = encrypted.getDataStream(new JcePublicKeyDataDecryptorFactoryBuilder()
                    .setProvider(BouncyCastleProvider.PROVIDER_NAME).build(privateKey));
            JcaPGPObjectFactory plainFactory = new JcaPGPObjectFactory(clear);
            Object message = plainFactory.nextObject();
            if (message instanceof PGPCompressedData) {
                plainFactory = new JcaPGPObjectFactory(((PGPCompressedData) message).getDataStream());
                message = plainFactory.nextObject();
            }
            while (message instanceof PGPOnePassSignatureList || message instanceof PGPSignatureList) {
                message = plainFactory.nextObject();
            }
            if (!(message instanceof PGPLiteralData)) {
                throw new PGPException("no data in the message");
            }
            InputStream literal = ((PGPLiteralData) message).getInputStream();
            if (toFile) {
                OutputStream out = new FileOutputStream(data.getString("output_file"));
                try {
                    copy(literal, out, new File(data.getString("input_file")).length());
                } finally {
                    out.close();
                }
                result.putString("output_file", data.getString("output_file"));
            } else {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copy(literal, out, 0);
                if (data.getBoolean("return_binary", false)) {
                    result.putByteArray("decrypted_data", out.toByteArray());
                } else {
                    result.putString("decrypted_message", new String(out.toByteArray(), "UTF-8"));
                }
            }
            if (encrypted.isIntegrityProtected() && !encrypted.verify()) {
                if (toFile) {
                    new File(data.getString("output_file")).delete();
                }
                throw new PGPException("the message was changed");
            }
            result.putParcelable("signature", verify);
            return result;
        } finally {
            in.close();
        }
    }

    // ---------------------------------------------------------------- key server (HKP)

    private String keyServer(Bundle data, String key) {
        String server = data.getString(key);
        if (server == null || server.length() == 0) {
            server = MessageUtils2.getKeyServer(this);
        }
        if (server.indexOf("://") < 0) {
            server = "http://" + server;
        }
        if (server.replaceFirst("^[a-z]+://", "").indexOf(':') < 0) {
            server = server + ":11371";
        }
        return server;
    }

    private static String get(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        try {
            int code = conn.getResponseCode();
            if (code == 404) {
                return null;
            }
            if (code / 100 != 2) {
                throw new IOException("key server answered " + code);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    private static List readRings(String armored) throws IOException {
        ArrayList rings = new ArrayList();
        if (armored == null) {
            return rings;
        }
        JcaPGPObjectFactory factory = new JcaPGPObjectFactory(PGPUtil.getDecoderStream(new ByteArrayInputStream(
                armored.getBytes("UTF-8"))));
        Object o;
        while ((o = factory.nextObject()) != null) {
            if (o instanceof PGPKeyRing) {
                rings.add(o);
            }
        }
        return rings;
    }

    /** The rings the key server has for the search text (a user id part or "0x" key id). */
    private List lookup(String server, String search) throws IOException {
        return readRings(get(server + "/pks/lookup?op=get&options=mr&search=" + URLEncoder.encode(search, "UTF-8")));
    }

    private Bundle searchKeyServer(Bundle data) throws IOException {
        String server = keyServer(data, "query_key_server");
        List rings = lookup(server, data.getString("keyword"));
        ArrayList entries = new ArrayList();
        for (int i = 0; i < rings.size(); i++) {
            entries.add(new ImportKeysListEntry((PGPKeyRing) rings.get(i)));
        }
        Bundle result = new Bundle();
        result.putSerializable("import_keys_list", entries);
        result.putString("server", entries.isEmpty() ? null : server);
        return result;
    }

    private Bundle fetchFromKeyServer(Bundle data) throws IOException {
        String server = keyServer(data, "query_key_server");
        ArrayList entries = data.getParcelableArrayList("query_key_id");
        long contactId = data.getLong("CONTACT_ID", 0L);
        int imported = 0;
        for (int i = 0; entries != null && i < entries.size(); i++) {
            ImportKeysListEntry entry = (ImportKeysListEntry) entries.get(i);
            if (!entry.isSelected()) {
                continue;
            }
            List rings = lookup(server, "0x" + PgpKeyHelper.convertKeyIdToHexWithoutPrefix(entry.getKeyId()));
            // a ring held already (one's own key too) keeps its enhanced password
            imported += importKeyRings(this, rings, ProviderHelper.isUseEnhancedPassword(this, entry.getKeyId()));
            if (contactId > 0) {
                for (int r = 0; r < rings.size(); r++) {
                    ProviderHelper.bindKeyringToContactId(this, ((PGPKeyRing) rings.get(r)).getPublicKey().getKeyID(),
                            contactId);
                }
            }
            progress(i + 1, entries.size());
        }
        Bundle result = new Bundle();
        result.putInt("imported", imported);
        return result;
    }

    /** Uploads the public key ring the caller gives as the intent's data. */
    private Bundle uploadToKeyServer(Bundle data, Uri keyRingUri) throws IOException {
        String server = keyServer(data, "upload_key_server");
        KeyRing ring = keyRingUri == null ? null : ProviderHelper.getKeyRing(this, keyRingUri);
        if (ring == null) {
            throw new IOException("no key ring to upload");
        }
        ByteArrayOutputStream armored = new ByteArrayOutputStream();
        ArmoredOutputStream out = new ArmoredOutputStream(armored);
        ring.getPublicKeyRing().encode(out);
        out.close();
        HttpURLConnection conn = (HttpURLConnection) new URL(server + "/pks/add").openConnection();
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try {
            OutputStream body = conn.getOutputStream();
            body.write(("keytext=" + URLEncoder.encode(armored.toString("UTF-8"), "UTF-8")).getBytes("UTF-8"));
            body.close();
            if (conn.getResponseCode() / 100 != 2) {
                throw new IOException("key server answered " + conn.getResponseCode());
            }
        } finally {
            conn.disconnect();
        }
        return new Bundle();
    }

    /** Looks up each contact's e-mail on the key server, stores what is found and links it. */
    private void queryAllContacts(Bundle data) {
        ArrayList keywords = data.getStringArrayList("keywords");
        ArrayList contactIds = (ArrayList) data.getSerializable("contact_ids");
        String server = keyServer(data, "query_key_server");
        for (int i = 0; keywords != null && contactIds != null && i < keywords.size() && i < contactIds.size(); i++) {
            try {
                List rings = lookup(server, (String) keywords.get(i));
                importKeyRings(this, rings, false);
                long contactId = ((Long) contactIds.get(i)).longValue();
                for (int r = 0; r < rings.size(); r++) {
                    ProviderHelper.bindKeyringToContactId(this, ((PGPKeyRing) rings.get(r)).getPublicKey().getKeyID(),
                            contactId);
                }
            } catch (IOException e) {
                Log.w(TAG, "key server lookup failed for " + keywords.get(i), e);
            }
            progress(i + 1, keywords.size());
        }
    }
}
