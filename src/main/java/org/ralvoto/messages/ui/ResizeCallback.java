package org.ralvoto.messages.ui;

import org.ralvoto.messages.mms.pdu.PduPart;

/**
 * Gets the result of a background image resize: the part holding the smaller picture, or null.
 */
interface ResizeCallback {
    void onPartAttached(PduPart part, boolean append);
}
