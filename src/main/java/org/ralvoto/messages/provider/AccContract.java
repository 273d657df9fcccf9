package org.ralvoto.messages.provider;

import android.net.Uri;

/**
 * Chat rooms (communities). PROJECTION order is read by index in account/MessageStore.
 */
public final class AccContract {
    public static final Uri CONTENT_URI = Uri.parse("content://org.ralvoto.messages.provider.euc/chat_room");
    public static final String[] PROJECTION = { "_id", "name", "euc_id", "creator", "notice",
            "icon", "subject", "desc", "type", "occupant_count", "visit", "visit_count", "sort",
            "unread", "auto_join", "subscribe", "display", "disable", "show_conversation",
            "publish_contacts", "send_notice", "access_passwd", "update_date", "auto_translate",
            "trans_info", "score" };

    private AccContract() {
    }
}
