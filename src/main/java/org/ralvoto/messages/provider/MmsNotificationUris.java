package org.ralvoto.messages.provider;

import android.net.Uri;

/**
 * Local copies of the phone's MMS (pdu table), queried for pending notification indications.
 */
public final class MmsNotificationUris {
    public static final Uri CONTENT_URI = Uri.parse("content://org.ralvoto.messages.provider.mms");

    private MmsNotificationUris() {
    }
}
