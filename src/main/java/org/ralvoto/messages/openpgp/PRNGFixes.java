package org.ralvoto.messages.openpgp;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;
import java.security.Security;

import android.os.Build;

/**
 * Works around the weak default SecureRandom of Android 4.1 to 4.3: installs a SecureRandom
 * reading /dev/urandom as the most preferred one. Other versions need nothing.
 */
public final class PRNGFixes {

    private PRNGFixes() {
    }

    public static void apply() {
        if (Build.VERSION.SDK_INT < 16 || Build.VERSION.SDK_INT > 18) {
            return;
        }
        Provider[] providers = Security.getProviders("SecureRandom.SHA1PRNG");
        if (providers == null || providers.length < 1 || !"LinuxPRNG".equals(providers[0].getName())) {
            Security.insertProviderAt(new LinuxPRNGProvider(), 1);
        }
    }

    private static final class LinuxPRNGProvider extends Provider {
        private static final long serialVersionUID = 1L;

        LinuxPRNGProvider() {
            super("LinuxPRNG", 1.0, "/dev/urandom based SecureRandom");
            put("SecureRandom.SHA1PRNG", LinuxPRNGSecureRandom.class.getName());
            put("SecureRandom.SHA1PRNG ImplementationType", "Software");
        }
    }

    /** Reads /dev/urandom; seeds given by callers are written to it, mixing them into the pool. */
    public static final class LinuxPRNGSecureRandom extends SecureRandomSpi {
        private static final long serialVersionUID = 1L;
        private static final File URANDOM = new File("/dev/urandom");
        private static final Object LOCK = new Object();
        private static DataInputStream in;

        @Override
        protected void engineSetSeed(byte[] seed) {
            try {
                java.io.FileOutputStream out = new java.io.FileOutputStream(URANDOM);
                try {
                    out.write(seed);
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                android.util.Log.w("PRNGFixes", "Failed to mix seed into " + URANDOM);
            }
        }

        @Override
        protected void engineNextBytes(byte[] bytes) {
            try {
                synchronized (LOCK) {
                    if (in == null) {
                        in = new DataInputStream(new FileInputStream(URANDOM));
                    }
                    in.readFully(bytes);
                }
            } catch (IOException e) {
                throw new SecurityException("Failed to read from " + URANDOM, e);
            }
        }

        @Override
        protected byte[] engineGenerateSeed(int size) {
            byte[] seed = new byte[size];
            engineNextBytes(seed);
            return seed;
        }
    }
}
