package org.ralvoto.messages.transaction.ems;

import cn.belrotor.ioslikeui.display.WeakHandler;

/**
 * A simple handler.
 */
class SenderHandler extends WeakHandler {

    /**
     * Object constructor for SenderHandler.
     * @param object The worker, held by a weak reference.
     */
    SenderHandler(EmsFileSender object) {
        // The worker is held weakly, so a pending encryption reply does not keep the sender alive.
        super(object);
    }
}
