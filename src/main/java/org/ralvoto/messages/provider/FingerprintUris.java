package org.ralvoto.messages.provider;

import android.net.Uri;

/**
 * File rows of messages, read for their fingerprint column fp.
 */
public final class FingerprintUris {
    public static final Uri CONTENT_URI = Uri.parse("content://org.ralvoto.messages.provider.mms-sms/expanded");

    private FingerprintUris() {
    }
}
