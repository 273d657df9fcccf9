package org.ralvoto.messages.provider;

import android.net.Uri;

/**
 * The phone's MMS store.
 */
public final class MmsUris {
    public static final Uri CONTENT_URI = Uri.parse("content://mms");

    private MmsUris() {
    }
}
