package org.ralvoto.messages.openpgp.provider;

import java.io.IOException;
import java.util.ArrayList;

import org.ralvoto.messages.contact.SpanInfo;
import org.ralvoto.messages.openpgp.pgp.KeyRing;
import org.spongycastle.openpgp.PGPPublicKeyRing;
import org.spongycastle.openpgp.PGPSecretKeyRing;
import org.spongycastle.openpgp.operator.jcajce.JcaKeyFingerprintCalculator;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Reads and writes key rings and their links to contacts through the keyring store.
 */
public class ProviderHelper {

    private final Context context;

    public ProviderHelper(Context context) {
        this.context = context;
    }

    /** The key ring with its secret part, or null when the secret ring is not held. */
    public KeyRing getSecretKeyRingByMasterKeyId(long masterKeyId) {
        PGPSecretKeyRing secret = readSecretRing(context,
                KeychainContract.KeyRings.buildSecretKeyRingsByMasterKeyIdUri(String.valueOf(masterKeyId)));
        return secret == null ? null : new KeyRing(null, secret);
    }

    private static byte[] readRingData(Context context, Uri uri) {
        Cursor c = context.getContentResolver().query(uri,
                new String[] { KeychainContract.KeyRings.KEY_RING_DATA }, null, null, null);
        if (c == null) {
            return null;
        }
        try {
            return c.moveToFirst() ? c.getBlob(0) : null;
        } finally {
            c.close();
        }
    }

    static PGPSecretKeyRing readSecretRing(Context context, Uri uri) {
        byte[] data = readRingData(context, uri);
        try {
            return data == null ? null : new PGPSecretKeyRing(data, new JcaKeyFingerprintCalculator());
        } catch (Exception e) {
            return null;
        }
    }

    static PGPPublicKeyRing readPublicRing(Context context, Uri uri) {
        byte[] data = readRingData(context, uri);
        try {
            return data == null ? null : new PGPPublicKeyRing(data, new JcaKeyFingerprintCalculator());
        } catch (Exception e) {
            return null;
        }
    }

    private static long queryLong(Context context, Uri uri, String column, String selection, String[] args) {
        Cursor c = context.getContentResolver().query(uri, new String[] { column }, selection, args, null);
        if (c == null) {
            return 0;
        }
        try {
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    /** The master key id of the ring holding this key (master key or subkey), or 0. */
    public static long getMasterKeyIdOfKey(Context context, long keyId, boolean secret) {
        Uri rings = secret ? KeychainContract.KeyRings.buildSecretKeyRingsUri()
                : KeychainContract.KeyRings.buildPublicKeyRingsUri();
        Cursor c = context.getContentResolver().query(rings, new String[] { "_id", "master_key_id" }, null, null,
                null);
        if (c == null) {
            return 0;
        }
        try {
            while (c.moveToNext()) {
                Uri keys = KeychainContract.Keys.buildKeysUri(secret
                        ? KeychainContract.KeyRings.buildSecretKeyRingsUri(String.valueOf(c.getLong(0)))
                        : KeychainContract.KeyRings.buildPublicKeyRingsUri(String.valueOf(c.getLong(0))));
                if (queryLong(context, keys, "_id", "key_id = ?", new String[] { String.valueOf(keyId) }) != 0) {
                    return c.getLong(1);
                }
            }
        } finally {
            c.close();
        }
        return 0;
    }

    /** The secret ring holding this key, or null. */
    public static PGPSecretKeyRing getPGPSecretKeyRingByKeyId(Context context, long keyId) {
        long masterKeyId = getMasterKeyIdOfKey(context, keyId, true);
        if (masterKeyId == 0) {
            return null;
        }
        return readSecretRing(context,
                KeychainContract.KeyRings.buildSecretKeyRingsByMasterKeyIdUri(String.valueOf(masterKeyId)));
    }

    /** Whether the ring of this key (master key id or any key id) was saved with an enhanced password. */
    public static boolean isUseEnhancedPassword(Context context, long keyId) {
        long masterKeyId = getMasterKeyIdOfKey(context, keyId, false);
        if (masterKeyId == 0) {
            masterKeyId = keyId;
        }
        return queryLong(context, KeychainContract.KeyRings.buildPublicKeyRingsByMasterKeyIdUri(String.valueOf(masterKeyId)),
                KeychainContract.KeyRings.USE_ENHANCED_PASSWORD, null, null) == 1;
    }

    public static long getRowId(Context context, Uri keyRingUri) {
        return keyRingUri == null ? 0 : queryLong(context, keyRingUri, "_id", null, null);
    }

    public static long getMasterKeyId(Context context, Uri keyRingUri) {
        return keyRingUri == null ? 0 : queryLong(context, keyRingUri, "master_key_id", null, null);
    }

    public static long getPublicMasterKeyId(Context context, Long rowId) {
        return queryLong(context, KeychainContract.KeyRings.buildPublicKeyRingsUri(String.valueOf(rowId)),
                "master_key_id", null, null);
    }

    /** The ring addressed by the uri, with its secret part when that is held. */
    public static KeyRing getKeyRing(Context context, Uri keyRingUri) {
        long masterKeyId = getMasterKeyId(context, keyRingUri);
        if (masterKeyId == 0) {
            return null;
        }
        String id = String.valueOf(masterKeyId);
        PGPPublicKeyRing pub = readPublicRing(context, KeychainContract.KeyRings.buildPublicKeyRingsByMasterKeyIdUri(id));
        PGPSecretKeyRing sec = readSecretRing(context, KeychainContract.KeyRings.buildSecretKeyRingsByMasterKeyIdUri(id));
        return pub == null && sec == null ? null : new KeyRing(pub, sec);
    }

    /** Stores a public ring, replacing the one held for the same master key. */
    public static void saveKeyRing(Context context, PGPPublicKeyRing ring, boolean enhancedPassword) throws IOException {
        ContentValues values = new ContentValues();
        values.put(KeychainContract.KeyRings.KEY_RING_DATA, ring.getEncoded());
        values.put(KeychainContract.KeyRings.USE_ENHANCED_PASSWORD, enhancedPassword ? 1 : 0);
        context.getContentResolver().insert(KeychainContract.KeyRings.buildPublicKeyRingsUri(), values);
    }

    /** Stores a secret ring and its public part. */
    public static void saveKeyRing(Context context, PGPSecretKeyRing ring, boolean enhancedPassword) throws IOException {
        ContentValues values = new ContentValues();
        values.put(KeychainContract.KeyRings.KEY_RING_DATA, ring.getEncoded());
        values.put(KeychainContract.KeyRings.USE_ENHANCED_PASSWORD, enhancedPassword ? 1 : 0);
        context.getContentResolver().insert(KeychainContract.KeyRings.buildSecretKeyRingsUri(), values);
        saveKeyRing(context, new KeyRing(null, ring).getPublicKeyRing(), enhancedPassword);
    }

    /** The links of this contact to key rings (column 0: contact_id). */
    public static Cursor queryContactCountById(Context context, String contactId) {
        return context.getContentResolver().query(
                KeychainContract.ContactKeyRing.buildContactKeyRingUriByContactId(contactId),
                new String[] { "contact_id", "master_key_id", "is_primary" }, null, null, null);
    }

    /**
     * The contacts linked to a ring: startTime the link row, endTime the master key id, size the
     * contact id, count how many rings that contact has, label the contact's name.
     */
    public static ArrayList getContactsByMasterId(Context context, String masterKeyId) {
        ArrayList contacts = new ArrayList();
        ContentResolver resolver = context.getContentResolver();
        Cursor c = resolver.query(KeychainContract.ContactKeyRing.buildContactKeyRingUriByMasterKeyId(masterKeyId),
                new String[] { "_id", "master_key_id", "contact_id" }, null, null, null);
        if (c == null) {
            return contacts;
        }
        try {
            while (c.moveToNext()) {
                SpanInfo info = new SpanInfo();
                info.startTime = c.getLong(0);
                info.endTime = c.getLong(1);
                info.size = c.getLong(2);
                Cursor links = queryContactCountById(context, String.valueOf(info.size));
                if (links != null) {
                    info.count = links.getCount();
                    links.close();
                }
                info.label = queryContactName(resolver, info.size);
                contacts.add(info);
            }
        } finally {
            c.close();
        }
        return contacts;
    }

    private static String queryContactName(ContentResolver resolver, long contactId) {
        Cursor c = null;
        try {
            c = resolver.query(ContactsContract.Contacts.CONTENT_URI,
                    new String[] { ContactsContract.Contacts.DISPLAY_NAME }, ContactsContract.Contacts._ID + " = ?",
                    new String[] { String.valueOf(contactId) }, null);
            return c != null && c.moveToFirst() ? c.getString(0) : String.valueOf(contactId);
        } catch (RuntimeException e) {
            return String.valueOf(contactId);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /** Links a ring to a contact; the first ring of a contact becomes its primary one. */
    public static void bindKeyringToContactId(Context context, long masterKeyId, long contactId) {
        ContentResolver resolver = context.getContentResolver();
        Cursor existing = queryContactCountById(context, String.valueOf(contactId));
        boolean hasAny = false;
        boolean hasThis = false;
        if (existing != null) {
            while (existing.moveToNext()) {
                hasAny = true;
                if (existing.getLong(1) == masterKeyId) {
                    hasThis = true;
                }
            }
            existing.close();
        }
        if (hasThis) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("master_key_id", masterKeyId);
        values.put("contact_id", contactId);
        values.put("is_primary", hasAny ? 0 : 1);
        resolver.insert(KeychainContract.ContactKeyRing.buildContactKeyRingUri(), values);
    }

    /** After a ring is removed, gives each of its contacts another primary ring if it has one. */
    public static void setContactKeyPrimary(Context context, ArrayList contacts) {
        if (contacts == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        for (int i = 0; i < contacts.size(); i++) {
            String contactId = String.valueOf(((SpanInfo) contacts.get(i)).size);
            Cursor c = resolver.query(KeychainContract.ContactKeyRing.buildContactKeyRingUriByContactId(contactId),
                    new String[] { "_id", "is_primary" }, null, null, "_id ASC");
            if (c == null) {
                continue;
            }
            try {
                boolean hasPrimary = false;
                long first = -1;
                while (c.moveToNext()) {
                    if (first < 0) {
                        first = c.getLong(0);
                    }
                    if (c.getInt(1) == 1) {
                        hasPrimary = true;
                    }
                }
                if (!hasPrimary && first >= 0) {
                    ContentValues values = new ContentValues();
                    values.put("is_primary", 1);
                    resolver.update(KeychainContract.ContactKeyRing.buildContactKeyRingUri(), values, "_id = ?",
                            new String[] { String.valueOf(first) });
                }
            } finally {
                c.close();
            }
        }
    }
}
