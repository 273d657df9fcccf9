package org.ralvoto.messages.provider;

/**
 * One SMS row as read from the phone's store or from the local copy (sms_id there).
 */
public final class SmsRecord {
    private Integer id;
    private Integer threadId;
    private String address;
    private String person;
    private Long date;
    private Integer protocol;
    private Integer read;
    private Integer status;
    private Integer type;
    private String replyPathPresent;
    private String subject;
    private String body;
    private String serviceCenter;
    private Integer locked;
    private Integer errorCode;
    private Integer seen;

    public SmsRecord() {
    }

    public SmsRecord(Integer id, String address, String person, Long date, Integer protocol, Integer read, Integer status, Integer type, String replyPathPresent, String subject, String body, String serviceCenter, Integer locked, Integer errorCode, Integer seen) {
        this.id = id;
        this.address = address;
        this.person = person;
        this.date = date;
        this.protocol = protocol;
        this.read = read;
        this.status = status;
        this.type = type;
        this.replyPathPresent = replyPathPresent;
        this.subject = subject;
        this.body = body;
        this.serviceCenter = serviceCenter;
        this.locked = locked;
        this.errorCode = errorCode;
        this.seen = seen;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getThreadId() {
        return threadId;
    }

    public void setThreadId(Integer threadId) {
        this.threadId = threadId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPerson() {
        return person;
    }

    public void setPerson(String person) {
        this.person = person;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public Integer getProtocol() {
        return protocol;
    }

    public void setProtocol(Integer protocol) {
        this.protocol = protocol;
    }

    public Integer getRead() {
        return read;
    }

    public void setRead(Integer read) {
        this.read = read;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getReplyPathPresent() {
        return replyPathPresent;
    }

    public void setReplyPathPresent(String replyPathPresent) {
        this.replyPathPresent = replyPathPresent;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getServiceCenter() {
        return serviceCenter;
    }

    public void setServiceCenter(String serviceCenter) {
        this.serviceCenter = serviceCenter;
    }

    public Integer getLocked() {
        return locked;
    }

    public void setLocked(Integer locked) {
        this.locked = locked;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    public Integer getSeen() {
        return seen;
    }

    public void setSeen(Integer seen) {
        this.seen = seen;
    }

    /**
     * Compared by the sync to find changed rows; threadId and body left out, since the local copy
     * holds its own values there.
     */
    @Override
    public String toString() {
        return "SmsRecord[" + "id=" + id + ", " + "address=" + address + ", " + "person=" + person + ", " + "date=" + date + ", " + "protocol=" + protocol + ", " + "read=" + read + ", " + "status=" + status + ", " + "type=" + type + ", " + "replyPathPresent=" + replyPathPresent + ", " + "subject=" + subject + ", " + "serviceCenter=" + serviceCenter + ", " + "locked=" + locked + ", " + "errorCode=" + errorCode + ", " + "seen=" + seen + "]";
    }
}
