package org.ralvoto.messages.ui;

/**
 * Delivery report state of a message, read from the SMS status column or the MMS d_rpt column.
 */
public enum DeliveryStatus {
    NONE, PENDING, RECEIVED, FAILED
}
