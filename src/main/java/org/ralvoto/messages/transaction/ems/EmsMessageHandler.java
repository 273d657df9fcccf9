/*
 * Base handler that fixes one message's number, id, target eid, privacy type and encryption flag
 * at construction, so a subclass can act on that message when its callback arrives. The sender is
 * handed to WeakHandler.
 */
package org.ralvoto.messages.transaction.ems;

import cn.belrotor.ioslikeui.display.WeakHandler;

class EmsMessageHandler extends WeakHandler {
    protected final String number;
    protected final int messageId;
    protected final String targetEid;
    protected final int privacyType;
    protected final boolean encrypted;

    EmsMessageHandler(EmsMessageSender sender,
            String number, int messageId, String targetEid, int privacyType, boolean encrypted) {
        super(sender);
        this.number = number;
        this.messageId = messageId;
        this.targetEid = targetEid;
        this.privacyType = privacyType;
        this.encrypted = encrypted;
    }
}
