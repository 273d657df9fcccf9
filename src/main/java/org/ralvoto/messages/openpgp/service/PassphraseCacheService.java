package org.ralvoto.messages.openpgp.service;

import java.util.HashMap;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

/**
 * Keeps the passphrases of secret keys for a while after they were entered (15 minutes), so a
 * decryption retried right after asking for one can use it.
 */
public class PassphraseCacheService extends Service {

    static final long TTL_MILLIS = 15 * 60 * 1000L;

    private static final HashMap cache = new HashMap();

    private static final class Entry {
        final String passphrase;
        final long expires;

        Entry(String passphrase, long expires) {
            this.passphrase = passphrase;
            this.expires = expires;
        }
    }

    public static void addCachedPassphrase(Context context, long keyId, String passphrase) {
        synchronized (cache) {
            cache.put(Long.valueOf(keyId), new Entry(passphrase, SystemClock.elapsedRealtime() + TTL_MILLIS));
        }
    }

    /** The passphrase entered for this key, or null when none is kept. */
    public static String getCachedPassphrase(Context context, long keyId) {
        synchronized (cache) {
            Entry entry = (Entry) cache.get(Long.valueOf(keyId));
            if (entry == null) {
                return null;
            }
            if (entry.expires < SystemClock.elapsedRealtime()) {
                cache.remove(Long.valueOf(keyId));
                return null;
            }
            return entry.passphrase;
        }
    }

    public static void clearCachedPassphrases() {
        synchronized (cache) {
            cache.clear();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        clearCachedPassphrases();
        super.onDestroy();
    }
}
