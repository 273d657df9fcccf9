package org.ralvoto.messages.xmpp;

/**
 * Kinds of room message text.
 */
public final class XmppMessageUtils {

    private XmppMessageUtils() {
    }

    /** A text carrying a web link is sent as a share (group-format) message. */
    public static boolean isGroupMessage(String content) {
        return content != null && ShareInfo.parse(content)[0] != null;
    }
}
