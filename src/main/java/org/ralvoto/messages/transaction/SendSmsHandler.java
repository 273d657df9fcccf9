package org.ralvoto.messages.transaction;

import android.content.Intent;
import android.os.Message;

/**
 * Dispatches the delayed send results of SendSmsReceiver to the service.
 */
final class SendSmsHandler extends ReceiverHandler {
    private final SendSmsReceiver receiver;
    private final SendSmsReceiver owner;

    SendSmsHandler(SendSmsReceiver receiver, SendSmsReceiver owner) {
        this.receiver = receiver;
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        Intent intent = (Intent) msg.obj;
        if (intent != null && this.owner.context != null) {
            this.receiver.dispatchToService(this.owner.context, intent);
        }
    }
}
