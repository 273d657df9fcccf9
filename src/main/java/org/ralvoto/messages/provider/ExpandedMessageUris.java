package org.ralvoto.messages.provider;

import android.net.Uri;

/**
 * Files, voice and fingerprints bound to messages (sms_id) and chat records (euc_record_id).
 */
public final class ExpandedMessageUris {
    public static final Uri CONTENT_URI = Uri.parse("content://org.ralvoto.messages.provider.mms-sms/expanded");

    private ExpandedMessageUris() {
    }
}
