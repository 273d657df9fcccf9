/*
 * Base message model with text, sort order, recipient, state and flags; sort order, state and
 * flags start as the string "0", while text and recipient start as null. The accessors are
 * non-final so that MessageRecord can map them onto its own fields.
 */
package org.ralvoto.messages.contact;

public class MessageBase {
    private String text;
    private String sortOrder;
    private String recipient;
    private String state;
    private String flags;

    public MessageBase() {
        this.sortOrder = "0";
        this.flags = "0";
        this.state = "0";
    }

    public String getState() {
        return this.state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSortOrder() {
        return this.sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getRecipient() {
        return this.recipient;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }
}
