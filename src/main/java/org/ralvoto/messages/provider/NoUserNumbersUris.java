package org.ralvoto.messages.provider;

import android.net.Uri;

/**
 * Numbers that sent SMS without being e-message users, with the time last seen.
 */
public final class NoUserNumbersUris {
    public static final Uri CONTENT_URI = Uri.parse("content://org.ralvoto.messages.provider.emessage/emessage_no_user_numbers");

    private NoUserNumbersUris() {
    }
}
