package org.ralvoto.messages.account;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs send requests on the service's worker looper and dispatches them by the type code set in
 * AccSenderHelper.
 */
final class AccSenderHandler extends Handler {

    public AccSenderHandler(AccSenderService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 0:
        case 1:
            service.handleChatText(msg);
            break;
        case 2:
            service.sendChatVoice(msg);
            break;
        case 3:
            service.sendChatImage(msg);
            break;
        case 4:
        case 5:
            service.handleGroupText(msg);
            break;
        case 6:
            service.sendGroupVoice(msg);
            break;
        case 7:
            service.sendGroupImage(msg);
            break;
        case 8:
            service.sendRawText(msg);
            break;
        }

        // arg1 carries the start id, so the service stops only once its latest start request has
        // been handled; unknown codes still reach this.
        service.stopSelf(msg.arg1);
    }

    final AccSenderService service;
}
