package org.ralvoto.messages.euc;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs the sends of EucSenderService on its worker looper: 0 text, 1 group-format text, 2 video
 * or other file, 3 image. The start id in arg1 stops the service once its last request is done.
 */
final class SenderHandler extends Handler {

    private final EucSenderService service;

    SenderHandler(EucSenderService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
            case 1:
                EucSenderService.handleSendText(service, msg);
                break;
            case 2:
                EucSenderService.handleSendFile(service, msg);
                break;
            case 3:
                EucSenderService.handleSendImage(service, msg);
                break;
            default:
                break;
        }
        service.stopSelf(msg.arg1);
    }
}
