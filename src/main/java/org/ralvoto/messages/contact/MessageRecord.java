/*
 * Message record that reuses MessageBase's accessors as aliases for its own fields: text is the
 * message id, sort order is the message type, recipient is the sender and state is the address.
 * Calls through those four accessors therefore never reach the base class's own text, sortOrder,
 * recipient and state fields. The other fields have plain accessors, and several, namely locked,
 * preview, signature, encryption status, key id, metadata and data, have getters only.
 */
package org.ralvoto.messages.contact;

public final class MessageRecord extends MessageBase {
    private Long messageId;
    private String body;
    private int messageType;
    private String sender;
    private String address;
    private String subject;
    private String fileName;
    private String mimeType;
    private String locked;
    private String contentType;
    private String folder;
    private String summary;
    private String preview;
    private String signature;
    private String encryptionStatus;
    private String keyId;
    private String metadata;
    private byte[] data;
    private String priority;
    /** data3, data5 and data6 of the contact data row: label, IM protocol, custom protocol. */
    private String label;
    private String protocol;
    private String customProtocol;


    /**
     * priority starts as "0"; the base constructor has already set its own defaults before this
     * line runs.
     */
    public MessageRecord() {
        this.priority = "0";
    }

    public final Long getMessageId() {
        return this.messageId;
    }

    public final void setMessageId(Long messageId) {
        this.messageId = messageId;
    }

    /**
     * Parses the text as a decimal long message id. Null or empty text leaves the id unchanged,
     * and a non-numeric value throws NumberFormatException. For example, "42" sets id 42, and
     * getText then returns "42".
     */
    @Override
    public final void setText(String text) {
        if (text != null && text.length() > 0) {
            this.messageId = Long.parseLong(text);
        }
    }

    /**
     * Returns null while no id has been set, instead of the base class's text.
     */
    @Override
    public final String getText() {
        return this.messageId != null ? this.messageId.toString() : null;
    }

    public final String getBody() {
        return this.body;
    }

    public final void setBody(String body) {
        this.body = body;
    }

    /**
     * Always a number string: the type defaults to 0, so a record that was never set returns "0",
     * the same as the base default.
     */
    @Override
    public final String getSortOrder() {
        return messageType + "";
    }

    /**
     * Same rule as setText: null or empty text is ignored, and any other value must parse as an
     * int or NumberFormatException is thrown.
     */
    @Override
    public final void setSortOrder(String sortOrder) {
        if (sortOrder != null && sortOrder.length() > 0) {
            this.messageType = Integer.parseInt(sortOrder);
        }
    }

    public final String getSender() {
        return this.sender;
    }

    /**
     * Recipient and sender share one field, so setRecipient overwrites the sender and setSender
     * overwrites the recipient.
     */
    @Override
    public final String getRecipient() {
        return this.sender;
    }

    public final void setSender(String sender) {
        this.sender = sender;
    }

    @Override
    public final void setRecipient(String recipient) {
        this.sender = recipient;
    }

    public final String getAddress() {
        return this.address;
    }

    /**
     * State is an alias for the address field.
     */
    @Override
    public final String getState() {
        return this.address;
    }

    public final void setAddress(String address) {
        this.address = address;
    }

    @Override
    public final void setState(String state) {
        this.address = state;
    }

    public final String getSubject() {
        return this.subject;
    }

    public final void setSubject(String subject) {
        this.subject = subject;
    }

    public final String getFileName() {
        return this.fileName;
    }

    public final void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public final String getMimeType() {
        return this.mimeType;
    }

    public final void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public final String getLocked() {
        return this.locked;
    }

    public final String getContentType() {
        return this.contentType;
    }

    public final void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public final String getFolder() {
        return this.folder;
    }

    public final void setFolder(String folder) {
        this.folder = folder;
    }

    public final String getSummary() {
        return this.summary;
    }

    public final void setSummary(String summary) {
        this.summary = summary;
    }

    public final String getPreview() {
        return this.preview;
    }

    public final String getSignature() {
        return this.signature;
    }

    public final String getEncryptionStatus() {
        return this.encryptionStatus;
    }

    public final String getKeyId() {
        return this.keyId;
    }

    public final String getMetadata() {
        return this.metadata;
    }

    public final byte[] getData() {
        return this.data;
    }

    public final String getLabel() {
        return this.label;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final String getProtocol() {
        return this.protocol;
    }

    public final void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public final String getCustomProtocol() {
        return this.customProtocol;
    }

    public final void setCustomProtocol(String customProtocol) {
        this.customProtocol = customProtocol;
    }
}
