package org.ralvoto.messages.model.mms;

/**
 * Header values of a multimedia draft: its subject and recipients.
 */
public final class MessageContent {
    private final String subject;
    private final String[] recipients;

    public MessageContent(String subject, String[] recipients) {
        this.subject = subject;
        this.recipients = recipients;
    }

    public String getSubject() {
        return subject;
    }

    public String[] getRecipients() {
        return recipients;
    }
}
