/*
 * Mutable delivery state of a message: a sent flag, a timestamp, a read time, a retry count and an
 * error message, each set on its own with no checks.
 */
package org.ralvoto.messages.contact;

public final class DeliveryStatus {
    private boolean sent;
    private long timestamp;
    private long readAt;
    private int retryCount;
    private String errorMessage;

    public DeliveryStatus() {
    }

    public final boolean isSent() {
        return this.sent;
    }

    public final void setSent(boolean sent) {
        this.sent = sent;
    }

    /**
     * The timestamp and the retry count have setters only, so this class stores them but never
     * hands them back.
     */
    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final long getReadAt() {
        return this.readAt;
    }

    public final void setReadAt(long readAt) {
        this.readAt = readAt;
    }

    public final String getErrorMessage() {
        return this.errorMessage;
    }

    public final void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public final void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }
}
