package org.ralvoto.messages.provider;

import android.net.Uri;

/**
 * File rows bound to chat records (euc_record_id).
 */
public final class EucRecordContract {
    public static final Uri CONTENT_URI = Uri.parse("content://org.ralvoto.messages.provider.mms-sms/expanded");

    private EucRecordContract() {
    }
}
