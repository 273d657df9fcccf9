package org.ralvoto.messages.provider;

/**
 * One MMS (pdu) row as read from the phone's store or from the local pdu copy.
 */
public final class MmsRecord {
    private Integer id;
    private Integer threadId;
    private Long date;
    private Integer msgBox;
    private Integer read;
    private Integer messageId;
    private String subject;
    private String subjectCharset;
    private String contentType;
    private String contentLocation;
    private String expiry;
    private String messageClass;
    private Integer messageType;
    private String mmsVersion;
    private String messageSize;
    private String priority;
    private String readReport;
    private String reportAllowed;
    private String responseStatus;
    private String status;
    private String transactionId;
    private String retrieveStatus;
    private String retrieveText;
    private String retrieveTextCharset;
    private String readStatus;
    private String contentClass;
    private String responseText;
    private String deliveryTime;
    private String deliveryReport;
    private Integer locked;
    private Integer seen;

    public MmsRecord(Integer id, Integer threadId, Long date, Integer msgBox, Integer read, Integer messageId, String subject, String subjectCharset, String contentType, String contentLocation, String expiry, String messageClass, Integer messageType, String mmsVersion, String messageSize, String priority, String readReport, String reportAllowed, String responseStatus, String status, String transactionId, String retrieveStatus, String retrieveText, String retrieveTextCharset, String readStatus, String contentClass, String responseText, String deliveryTime, String deliveryReport, Integer locked, Integer seen) {
        this.id = id;
        this.threadId = threadId;
        this.date = date;
        this.msgBox = msgBox;
        this.read = read;
        this.messageId = messageId;
        this.subject = subject;
        this.subjectCharset = subjectCharset;
        this.contentType = contentType;
        this.contentLocation = contentLocation;
        this.expiry = expiry;
        this.messageClass = messageClass;
        this.messageType = messageType;
        this.mmsVersion = mmsVersion;
        this.messageSize = messageSize;
        this.priority = priority;
        this.readReport = readReport;
        this.reportAllowed = reportAllowed;
        this.responseStatus = responseStatus;
        this.status = status;
        this.transactionId = transactionId;
        this.retrieveStatus = retrieveStatus;
        this.retrieveText = retrieveText;
        this.retrieveTextCharset = retrieveTextCharset;
        this.readStatus = readStatus;
        this.contentClass = contentClass;
        this.responseText = responseText;
        this.deliveryTime = deliveryTime;
        this.deliveryReport = deliveryReport;
        this.locked = locked;
        this.seen = seen;
    }

    public Integer getId() {
        return id;
    }

    public Integer getThreadId() {
        return threadId;
    }

    public Long getDate() {
        return date;
    }

    public Integer getMsgBox() {
        return msgBox;
    }

    public Integer getRead() {
        return read;
    }

    public Integer getMessageId() {
        return messageId;
    }

    public String getSubject() {
        return subject;
    }

    public String getSubjectCharset() {
        return subjectCharset;
    }

    public String getContentType() {
        return contentType;
    }

    public String getContentLocation() {
        return contentLocation;
    }

    public String getExpiry() {
        return expiry;
    }

    public String getMessageClass() {
        return messageClass;
    }

    public Integer getMessageType() {
        return messageType;
    }

    public String getMmsVersion() {
        return mmsVersion;
    }

    public String getMessageSize() {
        return messageSize;
    }

    public String getPriority() {
        return priority;
    }

    public String getReadReport() {
        return readReport;
    }

    public String getReportAllowed() {
        return reportAllowed;
    }

    public String getResponseStatus() {
        return responseStatus;
    }

    public String getStatus() {
        return status;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getRetrieveStatus() {
        return retrieveStatus;
    }

    public String getRetrieveText() {
        return retrieveText;
    }

    public String getRetrieveTextCharset() {
        return retrieveTextCharset;
    }

    public String getReadStatus() {
        return readStatus;
    }

    public String getContentClass() {
        return contentClass;
    }

    public String getResponseText() {
        return responseText;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }

    public String getDeliveryReport() {
        return deliveryReport;
    }

    public Integer getLocked() {
        return locked;
    }

    public Integer getSeen() {
        return seen;
    }

    /**
     * Compared by the sync to find changed rows; threadId left out, since the local copy
     * holds its own values there.
     */
    @Override
    public String toString() {
        return "MmsRecord[" + "id=" + id + ", " + "date=" + date + ", " + "msgBox=" + msgBox + ", " + "read=" + read + ", " + "messageId=" + messageId + ", " + "subject=" + subject + ", " + "subjectCharset=" + subjectCharset + ", " + "contentType=" + contentType + ", " + "contentLocation=" + contentLocation + ", " + "expiry=" + expiry + ", " + "messageClass=" + messageClass + ", " + "messageType=" + messageType + ", " + "mmsVersion=" + mmsVersion + ", " + "messageSize=" + messageSize + ", " + "priority=" + priority + ", " + "readReport=" + readReport + ", " + "reportAllowed=" + reportAllowed + ", " + "responseStatus=" + responseStatus + ", " + "status=" + status + ", " + "transactionId=" + transactionId + ", " + "retrieveStatus=" + retrieveStatus + ", " + "retrieveText=" + retrieveText + ", " + "retrieveTextCharset=" + retrieveTextCharset + ", " + "readStatus=" + readStatus + ", " + "contentClass=" + contentClass + ", " + "responseText=" + responseText + ", " + "deliveryTime=" + deliveryTime + ", " + "deliveryReport=" + deliveryReport + ", " + "locked=" + locked + ", " + "seen=" + seen + "]";
    }
}
