package org.ralvoto.messages.euc;

/**
 * One outgoing room message as stored before it is sent.
 */
public class EucMessage {

    private String eucId;
    private String occupantId;
    private int contentType;
    private int status;
    private long date;
    private boolean hasEmoji;
    private String body;

    public String getEucId() {
        return eucId;
    }

    public void setEucId(String eucId) {
        this.eucId = eucId;
    }

    public String getOccupantId() {
        return occupantId;
    }

    public void setOccupantId(String occupantId) {
        this.occupantId = occupantId;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public boolean hasEmoji() {
        return hasEmoji;
    }

    public void setHasEmoji(boolean hasEmoji) {
        this.hasEmoji = hasEmoji;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
