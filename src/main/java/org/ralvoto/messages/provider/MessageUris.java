package org.ralvoto.messages.provider;

import android.net.Uri;

/**
 * The whole local message store; observers of it hear of every change.
 */
public final class MessageUris {
    public static final Uri CONTENT_URI = Uri.parse("content://org.ralvoto.messages.provider.mms-sms");

    private MessageUris() {
    }
}
