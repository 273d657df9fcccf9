package org.ralvoto.messages.openpgp.provider;

import java.io.IOException;
import java.util.Iterator;

import org.ralvoto.messages.openpgp.pgp.PgpKeyHelper;
import org.spongycastle.openpgp.PGPKeyRing;
import org.spongycastle.openpgp.PGPPublicKey;
import org.spongycastle.openpgp.PGPPublicKeyRing;
import org.spongycastle.openpgp.PGPSecretKeyRing;
import org.spongycastle.openpgp.operator.jcajce.JcaKeyFingerprintCalculator;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/**
 * The keyring store. A ring is inserted as its encoded data (key_ring_data) and the provider
 * fills its keys and user ids from it; deleting a ring deletes those too.
 */
public class KeychainProvider extends ContentProvider {

    private static final int UNIFIED = 1;
    private static final int PUBLIC = 2;
    private static final int PUBLIC_ROW = 3;
    private static final int PUBLIC_BY_MASTER = 4;
    private static final int PUBLIC_KEYS = 5;
    private static final int PUBLIC_USER_IDS = 6;
    private static final int SECRET = 7;
    private static final int SECRET_ROW = 8;
    private static final int SECRET_BY_MASTER = 9;
    private static final int SECRET_KEYS = 10;
    private static final int SECRET_USER_IDS = 11;
    private static final int CONTACT = 12;
    private static final int CONTACT_BY_CONTACT = 13;
    private static final int CONTACT_BY_MASTER = 14;

    private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String a = KeychainContract.AUTHORITY;
        matcher.addURI(a, "key_rings/unified", UNIFIED);
        matcher.addURI(a, "key_rings/public", PUBLIC);
        matcher.addURI(a, "key_rings/public/#", PUBLIC_ROW);
        matcher.addURI(a, "key_rings/public/master_key_id/*", PUBLIC_BY_MASTER);
        matcher.addURI(a, "key_rings/public/#/keys", PUBLIC_KEYS);
        matcher.addURI(a, "key_rings/public/#/user_ids", PUBLIC_USER_IDS);
        matcher.addURI(a, "key_rings/secret", SECRET);
        matcher.addURI(a, "key_rings/secret/#", SECRET_ROW);
        matcher.addURI(a, "key_rings/secret/master_key_id/*", SECRET_BY_MASTER);
        matcher.addURI(a, "key_rings/secret/#/keys", SECRET_KEYS);
        matcher.addURI(a, "key_rings/secret/#/user_ids", SECRET_USER_IDS);
        matcher.addURI(a, "contact_keyring", CONTACT);
        matcher.addURI(a, "contact_keyring/contact/*", CONTACT_BY_CONTACT);
        matcher.addURI(a, "contact_keyring/master_key_id/*", CONTACT_BY_MASTER);
    }

    /** One row per ring: its row, the master key's state and the primary user id. */
    private static final String RINGS = "(SELECT r._id AS _id, r.master_key_id AS master_key_id, r.type AS type,"
            + " r.key_ring_data AS key_ring_data, r.use_enhanced_password AS use_enhanced_password,"
            + " u.user_id AS user_id, k.is_revoked AS is_revoked, k.creation AS creation, k.expiry AS expiry"
            + " FROM key_rings r LEFT JOIN keys k ON k.key_ring_row_id = r._id AND k.is_master_key = 1"
            + " LEFT JOIN user_ids u ON u.key_ring_row_id = r._id AND u.rank = 0)";

    /** One row per public ring, typed 1 when the secret ring is held too. */
    private static final String UNIFIED_RINGS = "(SELECT p._id AS _id, p.master_key_id AS master_key_id,"
            + " CASE WHEN EXISTS (SELECT 1 FROM key_rings s WHERE s.type = 1 AND s.master_key_id = p.master_key_id)"
            + " THEN 1 ELSE 0 END AS type, p.use_enhanced_password AS use_enhanced_password,"
            + " u.user_id AS user_id, k.is_revoked AS is_revoked, k.creation AS creation, k.expiry AS expiry"
            + " FROM key_rings p LEFT JOIN keys k ON k.key_ring_row_id = p._id AND k.is_master_key = 1"
            + " LEFT JOIN user_ids u ON u.key_ring_row_id = p._id AND u.rank = 0 WHERE p.type = 0)";

    static final class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "keychain.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE key_rings (_id INTEGER PRIMARY KEY AUTOINCREMENT, master_key_id INTEGER,"
                    + " type INTEGER, key_ring_data BLOB, use_enhanced_password INTEGER DEFAULT 0,"
                    + " UNIQUE (master_key_id, type))");
            db.execSQL("CREATE TABLE keys (_id INTEGER PRIMARY KEY AUTOINCREMENT, key_ring_row_id INTEGER,"
                    + " key_id INTEGER, is_master_key INTEGER, algorithm INTEGER, key_size INTEGER,"
                    + " can_certify INTEGER, can_sign INTEGER, can_encrypt INTEGER, is_revoked INTEGER,"
                    + " creation INTEGER, expiry INTEGER, fingerprint TEXT, rank INTEGER)");
            db.execSQL("CREATE TABLE user_ids (_id INTEGER PRIMARY KEY AUTOINCREMENT, key_ring_row_id INTEGER,"
                    + " user_id TEXT, rank INTEGER)");
            db.execSQL("CREATE TABLE contact_keyring (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " master_key_id INTEGER, contact_id INTEGER, is_primary INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private Helper helper;

    @Override
    public boolean onCreate() {
        helper = new Helper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static String and(String selection, String clause) {
        return selection == null || selection.length() == 0 ? clause : "(" + selection + ") AND " + clause;
    }

    private static String[] plus(String[] args, String value) {
        if (args == null) {
            return new String[] { value };
        }
        String[] all = new String[args.length + 1];
        System.arraycopy(args, 0, all, 0, args.length);
        all[args.length] = value;
        return all;
    }

    /** The row id of the ring that keys and user ids of this uri belong to. */
    private static String ringRowId(Uri uri) {
        return uri.getPathSegments().get(2);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String sel = selection;
        String[] args = selectionArgs;
        int match = matcher.match(uri);
        switch (match) {
            case UNIFIED:
                qb.setTables(UNIFIED_RINGS);
                break;
            case PUBLIC:
            case SECRET:
                qb.setTables(RINGS);
                sel = and(sel, "type = ?");
                args = plus(args, String.valueOf(match == PUBLIC ? 0 : 1));
                break;
            case PUBLIC_ROW:
            case SECRET_ROW:
                qb.setTables(RINGS);
                sel = and(sel, "_id = ?");
                args = plus(args, uri.getLastPathSegment());
                break;
            case PUBLIC_BY_MASTER:
            case SECRET_BY_MASTER:
                qb.setTables(RINGS);
                sel = and(and(sel, "type = ?"), "master_key_id = ?");
                args = plus(plus(args, String.valueOf(match == PUBLIC_BY_MASTER ? 0 : 1)), uri.getLastPathSegment());
                break;
            case PUBLIC_KEYS:
            case SECRET_KEYS:
                qb.setTables("keys");
                sel = and(sel, "key_ring_row_id = ?");
                args = plus(args, ringRowId(uri));
                break;
            case PUBLIC_USER_IDS:
            case SECRET_USER_IDS:
                qb.setTables("user_ids");
                sel = and(sel, "key_ring_row_id = ?");
                args = plus(args, ringRowId(uri));
                break;
            case CONTACT:
                qb.setTables("contact_keyring");
                break;
            case CONTACT_BY_CONTACT:
                qb.setTables("contact_keyring");
                sel = and(sel, "contact_id = ?");
                args = plus(args, uri.getLastPathSegment());
                break;
            case CONTACT_BY_MASTER:
                qb.setTables("contact_keyring");
                sel = and(sel, "master_key_id = ?");
                args = plus(args, uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
        Cursor c = qb.query(helper.getReadableDatabase(), projection, sel, args, null, null, sortOrder);
        if (c != null) {
            c.setNotificationUri(getContext().getContentResolver(), KeychainContract.BASE_URI);
        }
        return c;
    }

    /** Inserts a ring (values: key_ring_data, use_enhanced_password), replacing one held before under its row id. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int match = matcher.match(uri);
        long id;
        if (match == PUBLIC || match == SECRET) {
            int type = match == PUBLIC ? 0 : 1;
            byte[] data = values.getAsByteArray(KeychainContract.KeyRings.KEY_RING_DATA);
            PGPKeyRing ring;
            try {
                ring = type == 0 ? (PGPKeyRing) new PGPPublicKeyRing(data, new JcaKeyFingerprintCalculator())
                        : (PGPKeyRing) new PGPSecretKeyRing(data, new JcaKeyFingerprintCalculator());
            } catch (Exception e) {
                throw new IllegalArgumentException("bad key ring data", e);
            }
            long masterKeyId = ring.getPublicKey().getKeyID();
            db.beginTransaction();
            try {
                String[] ringArgs = { String.valueOf(masterKeyId), String.valueOf(type) };
                // a ring stored again keeps its row, which open screens and links read by its id
                Cursor held = db.query("key_rings", new String[] { "_id" }, "master_key_id = ? AND type = ?", ringArgs,
                        null, null, null);
                ContentValues ringValues = new ContentValues();
                if (held.moveToFirst()) {
                    ringValues.put("_id", held.getLong(0));
                }
                held.close();
                deleteRings(db, "master_key_id = ? AND type = ?", ringArgs);
                ringValues.put("master_key_id", masterKeyId);
                ringValues.put("type", type);
                ringValues.put("key_ring_data", data);
                Integer enhanced = values.getAsInteger(KeychainContract.KeyRings.USE_ENHANCED_PASSWORD);
                ringValues.put("use_enhanced_password", enhanced != null ? enhanced.intValue() : 0);
                id = db.insert("key_rings", null, ringValues);
                insertKeysAndUserIds(db, id, ring);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } else if (match == CONTACT) {
            id = db.insert("contact_keyring", null, values);
        } else {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        getContext().getContentResolver().notifyChange(KeychainContract.BASE_URI, null);
        return ContentUris.withAppendedId(uri, id);
    }

    private static void insertKeysAndUserIds(SQLiteDatabase db, long ringRowId, PGPKeyRing ring) {
        int rank = 0;
        for (Iterator it = ring.getPublicKeys(); it.hasNext();) {
            PGPPublicKey key = (PGPPublicKey) it.next();
            ContentValues v = new ContentValues();
            v.put("key_ring_row_id", ringRowId);
            v.put("key_id", key.getKeyID());
            v.put("is_master_key", key.isMasterKey() ? 1 : 0);
            v.put("algorithm", key.getAlgorithm());
            v.put("key_size", key.getBitStrength());
            v.put("can_certify", key.isMasterKey() ? 1 : 0);
            v.put("can_sign", PgpKeyHelper.isSigningKey(key) ? 1 : 0);
            v.put("can_encrypt", PgpKeyHelper.isEncryptionKey(key) ? 1 : 0);
            v.put("is_revoked", key.hasRevocation() ? 1 : 0);
            v.put("creation", key.getCreationTime().getTime() / 1000);
            long validSeconds = key.getValidSeconds();
            if (validSeconds > 0) {
                v.put("expiry", key.getCreationTime().getTime() / 1000 + validSeconds);
            }
            v.put("fingerprint", PgpKeyHelper.toHex(key.getFingerprint()));
            v.put("rank", rank++);
            db.insert("keys", null, v);
        }
        int uidRank = 0;
        for (Iterator it = ring.getPublicKey().getUserIDs(); it.hasNext();) {
            ContentValues v = new ContentValues();
            v.put("key_ring_row_id", ringRowId);
            v.put("user_id", (String) it.next());
            v.put("rank", uidRank++);
            db.insert("user_ids", null, v);
        }
    }

    private static int deleteRings(SQLiteDatabase db, String selection, String[] args) {
        Cursor c = db.query("key_rings", new String[] { "_id" }, selection, args, null, null, null);
        int count = 0;
        try {
            while (c.moveToNext()) {
                String rowId = String.valueOf(c.getLong(0));
                db.delete("keys", "key_ring_row_id = ?", new String[] { rowId });
                db.delete("user_ids", "key_ring_row_id = ?", new String[] { rowId });
                count += db.delete("key_rings", "_id = ?", new String[] { rowId });
            }
        } finally {
            c.close();
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int count;
        switch (matcher.match(uri)) {
            case PUBLIC_BY_MASTER:
            case SECRET_BY_MASTER:
                count = deleteRings(db, "master_key_id = ? AND type = ?", new String[] { uri.getLastPathSegment(),
                        String.valueOf(matcher.match(uri) == PUBLIC_BY_MASTER ? 0 : 1) });
                break;
            case PUBLIC_ROW:
            case SECRET_ROW:
                count = deleteRings(db, "_id = ?", new String[] { uri.getLastPathSegment() });
                break;
            case CONTACT:
                count = db.delete("contact_keyring", selection, selectionArgs);
                break;
            case CONTACT_BY_CONTACT:
                count = db.delete("contact_keyring", and(selection, "contact_id = ?"),
                        plus(selectionArgs, uri.getLastPathSegment()));
                break;
            case CONTACT_BY_MASTER:
                count = db.delete("contact_keyring", and(selection, "master_key_id = ?"),
                        plus(selectionArgs, uri.getLastPathSegment()));
                break;
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
        getContext().getContentResolver().notifyChange(KeychainContract.BASE_URI, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int count;
        switch (matcher.match(uri)) {
            case CONTACT:
                count = db.update("contact_keyring", values, selection, selectionArgs);
                break;
            case CONTACT_BY_CONTACT:
                count = db.update("contact_keyring", values, and(selection, "contact_id = ?"),
                        plus(selectionArgs, uri.getLastPathSegment()));
                break;
            case PUBLIC_BY_MASTER:
            case SECRET_BY_MASTER:
                count = db.update("key_rings", values, "master_key_id = ? AND type = ?", new String[] {
                        uri.getLastPathSegment(), String.valueOf(matcher.match(uri) == PUBLIC_BY_MASTER ? 0 : 1) });
                break;
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
        getContext().getContentResolver().notifyChange(KeychainContract.BASE_URI, null);
        return count;
    }
}
