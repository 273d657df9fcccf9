/*
 * Five notification kinds whose toString returns the hyphenated label instead of the constant
 * name. GOT_NEW_GIFT prints as got-new-gift, while name() still gives GOT_NEW_GIFT.
 */
package org.ralvoto.messages.xmpp;

public enum NotificationType {
    FRIEND_REQUEST("friend-request"),
    FRIEND_REQUEST_ALLOWED("friend-request-allowed"),
    FRIEND_REQUEST_REJECTED("friend-request-rejected"),
    GENERIC("generic"),
    GOT_NEW_GIFT("got-new-gift");

    String label;

    private NotificationType(String label) {
        this.label = label;
    }

    public String toString() {
        return label;
    }
}
