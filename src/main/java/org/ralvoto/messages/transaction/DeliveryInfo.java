package org.ralvoto.messages.transaction;

/**
 * A delivery report to show as a toast: its text and how long the toast stays (ms).
 */
final class DeliveryInfo {
    /** Toast duration of delivery reports. */
    private static final long TOAST_DURATION = 3000L;

    final CharSequence text;
    final long timestamp;

    DeliveryInfo(CharSequence text) {
        this.text = text;
        this.timestamp = TOAST_DURATION;
    }
}
