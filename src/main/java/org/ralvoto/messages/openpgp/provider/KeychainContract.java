package org.ralvoto.messages.openpgp.provider;

import android.net.Uri;

/**
 * Addresses and columns of the keyring store (KeychainProvider).
 *
 * key_rings: _id, master_key_id, type (0 public, 1 secret), key_ring_data, use_enhanced_password.
 * keys: _id, key_ring_row_id, key_id, is_master_key, algorithm, key_size, can_certify, can_sign,
 * can_encrypt, is_revoked, creation, expiry, fingerprint, rank.
 * user_ids: _id, key_ring_row_id, user_id, rank. contact_keyring: _id, master_key_id, contact_id,
 * is_primary. Key ring lists add the primary user_id, is_revoked and creation of the master key.
 */
public class KeychainContract {

    public static final String AUTHORITY = "org.ralvoto.messages.openpgp.provider";
    public static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

    static final String PATH_KEY_RINGS = "key_rings";
    static final String PATH_UNIFIED = "unified";
    static final String PATH_PUBLIC = "public";
    static final String PATH_SECRET = "secret";
    static final String PATH_BY_MASTER_KEY_ID = "master_key_id";
    static final String PATH_USER_IDS = "user_ids";
    static final String PATH_KEYS = "keys";
    static final String PATH_CONTACT_KEY_RING = "contact_keyring";
    static final String PATH_BY_CONTACT = "contact";

    private KeychainContract() {
    }

    public static class KeyRings {
        public static final String KEY_RING_DATA = "key_ring_data";
        public static final String USE_ENHANCED_PASSWORD = "use_enhanced_password";

        public static Uri buildUnifiedKeyRingsUri() {
            return BASE_URI.buildUpon().appendPath(PATH_KEY_RINGS).appendPath(PATH_UNIFIED).build();
        }

        public static Uri buildPublicKeyRingsUri() {
            return BASE_URI.buildUpon().appendPath(PATH_KEY_RINGS).appendPath(PATH_PUBLIC).build();
        }

        /** The public ring with this row id. */
        public static Uri buildPublicKeyRingsUri(String rowId) {
            return buildPublicKeyRingsUri().buildUpon().appendPath(rowId).build();
        }

        public static Uri buildPublicKeyRingsByMasterKeyIdUri(String masterKeyId) {
            return buildPublicKeyRingsUri().buildUpon().appendPath(PATH_BY_MASTER_KEY_ID).appendPath(masterKeyId)
                    .build();
        }

        public static Uri buildSecretKeyRingsUri() {
            return BASE_URI.buildUpon().appendPath(PATH_KEY_RINGS).appendPath(PATH_SECRET).build();
        }

        public static Uri buildSecretKeyRingsUri(String rowId) {
            return buildSecretKeyRingsUri().buildUpon().appendPath(rowId).build();
        }

        public static Uri buildSecretKeyRingsByMasterKeyIdUri(String masterKeyId) {
            return buildSecretKeyRingsUri().buildUpon().appendPath(PATH_BY_MASTER_KEY_ID).appendPath(masterKeyId)
                    .build();
        }
    }

    public static class Keys {
        /** The keys of the ring addressed by a row id uri (public or secret). */
        public static Uri buildKeysUri(Uri keyRingUri) {
            return keyRingUri.buildUpon().appendPath(PATH_KEYS).build();
        }
    }

    public static class UserIds {
        /** The user ids of the ring addressed by a row id uri (public or secret). */
        public static Uri buildUserIdsUri(Uri keyRingUri) {
            return keyRingUri.buildUpon().appendPath(PATH_USER_IDS).build();
        }
    }

    public static class ContactKeyRing {
        public static Uri buildContactKeyRingUri() {
            return BASE_URI.buildUpon().appendPath(PATH_CONTACT_KEY_RING).build();
        }

        public static Uri buildContactKeyRingUriByContactId(String contactId) {
            return buildContactKeyRingUri().buildUpon().appendPath(PATH_BY_CONTACT).appendPath(contactId).build();
        }

        public static Uri buildContactKeyRingUriByMasterKeyId(String masterKeyId) {
            return buildContactKeyRingUri().buildUpon().appendPath(PATH_BY_MASTER_KEY_ID).appendPath(masterKeyId)
                    .build();
        }
    }
}
