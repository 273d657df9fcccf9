package org.ralvoto.messages.provider;

import android.net.Uri;

/**
 * Users known to the e-message service (ralvoto_users), looked up by ralvoto_id.
 */
public final class ContactUriHolder {
    public static final Uri CONTENT_URI = Uri.parse("content://org.ralvoto.messages.provider.ralvoto/user");

    private ContactUriHolder() {
    }
}
