/*
 * Conversation summary with address, timestamp, snippet, content type and unread count; its
 * message list is created empty and the field cannot be reassigned.
 */
package org.ralvoto.messages.contact;

import java.util.ArrayList;

public final class ThreadSummary {
    public String address;
    public long timestamp;
    public final ArrayList messages = new ArrayList();
    public String snippet;
    public String contentType;
    public int unreadCount;

}
