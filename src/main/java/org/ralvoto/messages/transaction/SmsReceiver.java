package org.ralvoto.messages.transaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands received SMS (and send results) to SmsReceiverService, which does the work off the
 * main thread.
 */
public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        handleReceive(context, intent, false);
    }

    protected void handleReceive(Context context, Intent intent, boolean privileged) {
        intent.setClass(context, SmsReceiverService.class);
        intent.putExtra("result", getResultCode());
        intent.putExtra("privileged", privileged);
        startReceiverService(context, intent);
    }

    public static void startReceiverService(Context context, Intent intent) {
        context.startService(intent);
    }
}
