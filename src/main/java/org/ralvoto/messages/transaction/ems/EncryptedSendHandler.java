/*
 * Receives the outcome of encrypting one message and finishes it, using the message values fixed
 * in EmsMessageHandler. arg1 1 stores the encrypted body when the encrypted flag is set, then
 * sends it. arg1 2 with an "error" entry makes the sender retry and marks the row with type 5.
 * Other arg1 values are ignored, and so is everything once the sender is gone.
 */
package org.ralvoto.messages.transaction.ems;

import android.os.Bundle;
import android.os.Message;

final class EncryptedSendHandler extends EmsMessageHandler {
    final EmsMessageSender service;

    EncryptedSendHandler(EmsMessageSender service,
            EmsMessageSender sender, String number, int messageId, String targetEid, int privacyType,
            boolean encrypted) {
        super(sender, number, messageId, targetEid, privacyType, encrypted);
        this.service = service;
    }

    @Override
    public final void handleMessage(Message msg) {
        Bundle b = msg.getData();
        // The sender used here is the one passed to the superclass, not the service field.
        EmsMessageSender sender = (EmsMessageSender)getObject();
        if (sender != null) {
            switch (msg.arg1) {
            case 1:
                // encryption finished: store the encrypted body and send it
                String encryptedMessage = b.getString("encrypted_message");
                if (encrypted) {
                    sender.messageStore.updateBody(messageId, encryptedMessage);
                }
                // The text is sent even when encrypted is false; in that case the stored body is
                // left as it was.
                sender.sendText(number, encryptedMessage, messageId, targetEid, privacyType);
                break;
            case 2:
                if (b.containsKey("error")) {
                    sender.retry();
                    sender.messageStore.markAsSecretSent(messageId);
                }
                break;
            }
        }
    }
}
