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
            AccSenderService.handleTextMessage(service, msg);
            break;
        case 2:
            AccSenderService.handleRoomFile(service, msg);
            break;
        case 3:
            AccSenderService.handleRoomUri(service, msg);
            break;
        case 4:
        case 5:
            AccSenderService.handleGroupText(service, msg);
            break;
        case 6:
            AccSenderService.handleGroupFile(service, msg);
            break;
        case 7:
            AccSenderService.handleGroupUri(service, msg);
            break;
        case 8:
            AccSenderService.handleTypedText(service, msg);
            break;
        }

        // arg1 carries the start id, so the service stops only once its latest start request has
        // been handled; unknown codes still reach this.
        service.stopSelf(msg.arg1);
    }

    final AccSenderService service;
}
