package org.ralvoto.messages.provider;

import android.net.Uri;

/**
 * The phone's SMS store.
 */
public final class SmsUris {
    public static final Uri CONTENT_URI = Uri.parse("content://sms");

    private SmsUris() {
    }
}
