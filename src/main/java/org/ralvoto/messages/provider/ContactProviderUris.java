package org.ralvoto.messages.provider;

import android.net.Uri;

/**
 * Contacts filter lists (contacts_id per list type).
 */
public final class ContactProviderUris {
    public static final Uri CONTENT_URI = Uri.parse("content://org.ralvoto.messages.provider.emessage/emessage_contacts_filter");
    public static final String[] PROJECTION = { "_id", "contacts_id", "type" };

    private ContactProviderUris() {
    }
}
