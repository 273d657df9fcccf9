package org.ralvoto.messages.model.mms;

import android.net.Uri;

/**
 * Told when a multimedia draft has been stored.
 */
public interface MessageCallback {
    void onMessageSaved(Uri uri);
}
