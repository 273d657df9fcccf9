package org.ralvoto.messages.provider;

import android.net.Uri;

/**
 * File rows of messages in the local store.
 */
public final class FilesContract {
    public static final Uri RALVOTO_URI = Uri.parse("content://org.ralvoto.messages.provider.mms-sms/expanded");

    private FilesContract() {
    }
}
