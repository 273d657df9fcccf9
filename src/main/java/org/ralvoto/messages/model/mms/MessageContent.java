package org.ralvoto.messages.model.mms;

/**
 * Header values of a multimedia draft: its subject.
 */
public final class MessageContent {
    private final String subject;

    public MessageContent(String subject) {
        this.subject = subject;
    }

    public String getSubject() {
        return subject;
    }
}
