package org.ralvoto.messages.provider;

import android.net.Uri;

/**
 * Scheduled actions of TimedActionCache.
 */
public final class RalvotoTimerUris {
    public static final Uri CONTENT_URI = Uri.parse("content://org.ralvoto.messages.provider.emessage/ralvoto_timer");

    private RalvotoTimerUris() {
    }
}
